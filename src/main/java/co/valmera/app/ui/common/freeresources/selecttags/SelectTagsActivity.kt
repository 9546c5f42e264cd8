/*
 * Shows the tags in a multiple-choice ListView whose row indices match the tags list one to one.
 * Selection lives in two places, the ListView's checked states and each tag's isSelected.
 * keepTicks copies the checked states into the tags, and showTags rebuilds the adapter and copies
 * the tags' states back. Each change to the list therefore saves ticks first and redraws after. A
 * new tag is created on the backend and appended already selected.
 */
package co.valmera.app.ui.common.freeresources.selecttags

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import app.module.core.data.DataManager.Companion.onMain
import app.module.core.ui.base.ApiError
import co.valmera.app.data.model.base.NameId
import co.valmera.app.ui.base.ActivityState
import co.valmera.app.ui.base.BaseActivity
import co.valmera.jrf.R
import io.reactivex.disposables.CompositeDisposable

/**
 * A checkable list of the tags given in param_selectable_list; with PARAM_SHOW_ADD_OPTION, a row
 * that creates a tag on the backend. Done returns every tag, with its selection, as PARAM_ITEMS.
 */
class SelectTagsActivity : BaseActivity() {

    private lateinit var tags: ArrayList<NameId>
    private lateinit var list: ListView
    private val disposables = CompositeDisposable()

    override fun getActivityState(): ActivityState? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_tags)
        // A missing extra becomes an empty list, so the screen still opens and Done returns an
        // empty list.
        tags = intent.getParcelableArrayListExtra(PARAM_SELECTABLE_LIST) ?: arrayListOf()
        list = findViewById(R.id.listTags)
        list.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        showTags()
        val newTag = findViewById<EditText>(R.id.etNewTag)
        findViewById<View>(R.id.llAddTag).visibility =
            if (intent.getBooleanExtra(PARAM_SHOW_ADD_OPTION, false)) View.VISIBLE else View.GONE
        findViewById<View>(R.id.btnAddTag).setOnClickListener {
            val name = newTag.text.toString().trim()
            // Names are trimmed first, so whitespace-only input counts as empty and is rejected
            // with a toast.
            if (name.isEmpty()) return@setOnClickListener showToast(R.string.enter_tag_name)
            // The request carries id 0 and the typed name. The tag the backend returns is the one
            // added to the list.
            disposables.add(dataManager.api.createTag(NameId(0, name)).onMain().subscribe({
                it.setIsSelected(true)
                // Ticks are copied into tags before the redraw, because showTags resets the list
                // and would otherwise drop changes the user has not saved.
                keepTicks()
                // Appending at the end keeps every existing row index matching its tag.
                tags.add(it)
                newTag.text = null
                showTags()
            }, { showError(ApiError.from(it).message) }))
        }
        findViewById<View>(R.id.btnDone).setOnClickListener {
            // Saves the current ticks so the returned tags carry the user's latest selection.
            keepTicks()
            setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra(PARAM_ITEMS, tags))
            finish()
        }
    }

    /**
     * Relies on list row i showing tags[i].
     */
    private fun keepTicks() = tags.forEachIndexed { i, tag -> tag.setIsSelected(list.isItemChecked(i)) }

    private fun showTags() {
        // Setting a new adapter clears the ListView's checked states, so the next line restores
        // them from each tag.
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, tags.map { it.name })
        tags.forEachIndexed { i, tag -> list.setItemChecked(i, tag.isSelected()) }
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    companion object {
        const val PARAM_SHOW_ADD_OPTION = "PARAM_SHOW_ADD_OPTION"
        const val PARAM_SELECTABLE_LIST = "param_selectable_list"
        const val PARAM_ITEMS = "PARAM_ITEMS"
    }
}
