/*
 * Hosts a chats list fragment under its own toolbar with a back arrow, and turns toolbar home
 * presses into ordinary back navigation.
 */
package co.valmera.app.ui.tutor.home.chatslist

import android.os.Bundle
import android.view.MenuItem
import co.valmera.app.ui.base.ActivityState
import co.valmera.app.ui.base.BaseActivity
import co.valmera.jrf.R
import kotlinx.android.synthetic.main.activity_student_groups.*

class StudentGroupsActivity : BaseActivity(), ChatsListFragment.ChatsListListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_groups)
        setupToolbar()
        // replace rather than add, so every onCreate, including re-creation, leaves a single
        // fragment in the frame.
        supportFragmentManager.beginTransaction().replace(
            R.id.frameLayout,
            ChatsListFragment.newInstance(true, 2)
        ).commit()
    }

    override fun getActivityState(): ActivityState? {
        return null
    }

    fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(getString(R.string.title_student_groups))
    }

    override fun shouldShowFab() = false

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the toolbar up arrow is consumed here; any other item falls through to the
        // superclass.
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
