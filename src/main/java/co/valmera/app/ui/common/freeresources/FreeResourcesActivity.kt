/*
 * Sets up a toolbar titled with the free study material string and places one
 * StudyMaterialFragment in its frame. The activity keeps that fragment so refreshContent, a
 * StudyMaterialFragment listener callback, can refresh its list. The companion start method
 * launches the screen with optional tab and video extras.
 */
package co.valmera.app.ui.common.freeresources

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import co.valmera.app.ui.base.ActivityState
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialFragment
import co.valmera.jrf.R

/** The free study material: hosts StudyMaterialFragment at the free resources' root. */
class FreeResourcesActivity : BaseActivity(), StudyMaterialFragment.OnFragmentInteractionListener {
    /**
     * Assigned in onCreate; refreshContent called before that would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var fragment: StudyMaterialFragment

    override fun getActivityState(): ActivityState? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_study_material)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setTitle(R.string.free_study_material)
        fragment = StudyMaterialFragment.newInstance(null, null, true, 0)
        // replace swaps out anything already in the frame, so recreating the activity does not
        // stack a second fragment.
        supportFragmentManager.beginTransaction().replace(R.id.frame_layout, fragment).commit()
    }

    override fun canPerformActions() = true

    override fun refreshContent() = fragment.refreshList()

    companion object {
        // Null tab or video values are still put as extras, with null values.
        fun start(context: Context, tab: String?, videoId: String?) = context.startActivity(
            Intent(context, FreeResourcesActivity::class.java).putExtra("PARAM_TAB_NAME", tab).putExtra("PARAM_VIDEO_ID", videoId))
    }
}
