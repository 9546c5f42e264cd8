/*
 * Robolectric tests cover StudentGroupsActivity's title and group list for a tutor with groups,
 * its empty text for a tutor without any, and the toast shown when loading fails. Every test signs
 * in before open, because the load starts during setup.
 */
package co.valmera.app.ui.tutor.home.chatslist

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.TestBackend
import co.valmera.jrf.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StudentGroupsActivityTest {

    private fun open() =Robolectric.buildActivity(StudentGroupsActivity::class.java).setup().get()

    @Test
    fun showsTheSignedInTutorsStudentGroups() {
        TestBackend.signIn("u1")
        val activity = open()
        assertEquals("Student Groups", activity.supportActionBar?.title)
        val list = activity.findViewById<RecyclerView>(R.id.rvChats)
        // Rows are read only after items have arrived; measure and layout then create the child
        // views.
        TestBackend.waitUntil { list.adapter!!.itemCount > 0 }
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        // Each row's name is read from its text1 view.
        val texts = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(android.R.id.text1).text }
        assertEquals(listOf("Class 10 Physics", "JEE Maths Batch"), texts)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvEmpty).visibility)
    }

    @Test
    fun aTutorWithoutGroupsSeesTheEmptyText() {
        TestBackend.signIn("u5")
        val activity = open()
        val empty = activity.findViewById<View>(R.id.tvEmpty)
        // The wait is this test's only check.
        TestBackend.waitUntil { empty.visibility == View.VISIBLE }
    }

    @Test
    fun aFailedLoadShowsTheBackendsMessage() {
        // With tutorId set to 102 on the signed-in session, the backend's refusal message is shown
        // as a toast.
        TestBackend.signIn("u1").tutorId = "102"
        open()
        TestBackend.waitUntil { ShadowToast.getTextOfLatestToast() == "Not your chats" }
    }
}
