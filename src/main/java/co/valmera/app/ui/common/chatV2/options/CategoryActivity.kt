/*
 * Loads categories from the backend into a plain list. Tapping a row sends that category back to
 * the backend and closes the screen once the call succeeds. Each subscription goes into one
 * CompositeDisposable, which is cleared on destroy.
 */
package co.valmera.app.ui.common.chatV2.options

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import app.module.core.data.DataManager.Companion.onMain
import app.module.core.ui.base.ApiError
import co.valmera.app.ui.base.ActivityState
import co.valmera.app.ui.base.BaseActivity
import io.reactivex.disposables.CompositeDisposable

/** Asks the user for a category, from the backend's list; the one chosen is saved there. */
class CategoryActivity : BaseActivity() {
    private val disposables = CompositeDisposable()

    override fun getActivityState(): ActivityState? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = ListView(this)
        setContentView(list)
        // The adapter and the click listener are only set once the categories arrive; a load error
        // shows a message and leaves the list empty.
        disposables.add(dataManager.api.getCategories().onMain().subscribe({ categories ->
            list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, categories.map { it.name })
            // The row position indexes straight into categories, because the adapter was built
            // from the same list in the same order.
            list.setOnItemClickListener { _, _, position, _ ->
                disposables.add(dataManager.api.chooseCategory(categories[position]).onMain()
                    .subscribe({ finish() }, { showError(ApiError.from(it).message) }))
            }
        }, { showError(ApiError.from(it).message) }))
    }

    /**
     * Clearing disposes pending calls, so their callbacks do not run against a destroyed activity.
     */
    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
