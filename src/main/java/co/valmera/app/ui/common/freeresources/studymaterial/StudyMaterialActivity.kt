/*
 * Hosts a single StudyMaterialFragment that lists study material for a batch or for free
 * resources, titled by the folder name passed in the intent. onCreate reads the launch extras,
 * sets up the toolbar, and then reuses the fragment the FragmentManager restored under the tag or
 * builds and commits a new one. Both back and toolbar-up close the activity, and refreshContent is
 * forwarded to whichever fragment instance is held in the field.
 */
package co.valmera.app.ui.common.freeresources.studymaterial

import android.os.Bundle
import android.view.MenuItem
import co.valmera.app.data.model.batch.list.BatchCoownerSettings
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.attendance.viewmark.AttendanceFragment
import co.valmera.jrf.R
import co.valmera.app.ui.base.ActivityState

class StudyMaterialActivity : BaseActivity(), StudyMaterialFragment.OnFragmentInteractionListener {
    /**
     * Holds either the restored or the newly created fragment so that refreshContent can reach it,
     * and it stays null only before onCreate assigns it.
     */
    var fragment: StudyMaterialFragment? = null

    fun setupToolbar(title: String) {
        // This must run after setContentView, because it looks up R.id.toolbar in the layout
        // inflated there.
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.title = title
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Finishes outright instead of using the default handling, which would first pop the
     * transaction that onCreate added to the back stack and leave an empty frame.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_study_material)
        val batch = if (intent.hasExtra("param_batch_details")) intent.getParcelableExtra<BatchList>("param_batch_details") else null
        // Settings fall back to null when the extra is absent or when it holds null.
        val settings: BatchCoownerSettings? = if (intent.hasExtra("param_coowner_settings") && intent.getParcelableExtra<BatchCoownerSettings>("param_coowner_settings") != null) intent.getParcelableExtra<BatchCoownerSettings>("param_coowner_settings") else null
        // When the flag is missing the screen is treated as a free-resource view, and a missing id
        // is passed on as -1.
        val fromFreeResource = intent.getBooleanExtra("PARAM_IS_FREE_RESOURCE", true)
        val folderName = intent.getStringExtra("PARAM_FOLDER_NAME") ?: ""
        val id = intent.getIntExtra("PARAM_ID", -1)
        setupToolbar(folderName)
        val tag = AttendanceFragment.TAG
        // A recreated activity keeps the fragment the FragmentManager restored.
        fragment = supportFragmentManager.findFragmentByTag(tag) as StudyMaterialFragment?
        if (fragment != null) return
        val transaction = supportFragmentManager.beginTransaction()
        fragment = StudyMaterialFragment.newInstance(batch, settings, fromFreeResource, id)
        transaction.replace(R.id.frame_layout, fragment!!, tag).addToBackStack(tag)
        transaction.commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun refreshContent() {
        fragment?.refreshList()
    }

    override fun canPerformActions() = true

    override fun getActivityState(): ActivityState? {
        return null
    }

    override fun isOverridingDefaults(): Boolean {
        return true
    }
}
