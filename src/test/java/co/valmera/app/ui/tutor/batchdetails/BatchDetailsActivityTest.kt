/*
 * Robolectric tests cover BatchDetailsActivity and its HomeworkFragment: date grouping, paging,
 * search, adding homework, access by role, timer cleanup, bus events and the merge logic. open
 * re-enables ButterKnife clicks, signs in as the given user, builds the activity for a batch code
 * and waits until the fragment has loaded and stopped refreshing, so every test starts from a
 * settled list. The tests treat u1 as the batch owner, u2 as a co-owner and u4 as a student.
 * waitForList advances the main looper in 100 ms steps until the adapter holds a given count.
 * Screens opened from the list are built directly from the intent that the list recorded.
 */
package co.valmera.app.ui.tutor.batchdetails

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import app.module.core.utils.events.BatchCodeEvent
import app.module.core.utils.events.HomeworkRefreshEvent
import co.valmera.app.TestBackend
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.homework.HomeworkDateItem
import co.valmera.app.ui.student.batchdetails.homework.StudentHomeworkDetailActivity
import co.valmera.app.ui.tutor.batchdetails.homework.HomeworkFragment
import co.valmera.app.ui.tutor.batchdetails.homework.createupdate.create.AddHomeworkActivity
import co.valmera.app.ui.tutor.batchdetails.homework.detail.HomeworkDetailActivity
import co.valmera.jrf.R
import butterknife.internal.DebouncingOnClickListener
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.util.TimerTask

@RunWith(RobolectricTestRunner::class)
class BatchDetailsActivityTest {

    private fun open(user: String, code: String = "PHY10"): FragmentActivity {
        // ButterKnife re-enables clicks through a main-looper post that a previous test's looper reset drops.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener::class.java, "enabled", true)
        // The user has to be signed in before setup, because the fragment starts loading while it
        // is created.
        TestBackend.signIn(user)
        val activity = Robolectric.buildActivity(BatchDetailsActivity::class.java, Intent().putExtra("PARAM_BATCH_CODE", code)).setup().get()
        // The fragment is null until it is attached, and ?.let with == true treats that as not
        // ready. Both loaded and not refreshing are required, so a load still in flight is not
        // mistaken for the result.
        TestBackend.waitUntil { fragment(activity)?.let { it.isDataLoaded && it.isNotRefreshing() } == true }
        return activity
    }

    /**
     * The nullable cast returns null while the container is empty, and throws if it holds another
     * fragment type.
     */
    private fun fragment(activity: FragmentActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.container) as HomeworkFragment?

    private fun titles(activity: FragmentActivity) = fragment(activity)!!.homeworkAdapter.items.map { it.title }

    private fun waitForList(activity: FragmentActivity, size: Int) = TestBackend.waitUntil {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); fragment(activity)!!.homeworkAdapter.itemCount == size }

    @Test
    fun listsByDateAndPagesOnScrollingToTheEnd() {
        val activity = open("u1")
        // The first page holds five items. isShowDate marks the first item of each date, so items
        // 0 and 3 each begin a new date group.
        assertEquals(listOf(true, false, false, true, false), fragment(activity)!!.homeworkAdapter.items.map { it.isShowDate })
        val scroll = activity.findViewById<NestedScrollView>(R.id.nested_scroll_view)
        // Scrolling far past the content clamps to the bottom edge.
        scroll.scrollTo(0, 100_000)
        // scrollTo alone does not notify the tree observer's listeners here, so the dispatch is
        // called by reflection to run the fragment's end-of-list check.
        ReflectionHelpers.callInstanceMethod<Unit>(scroll.viewTreeObserver, "dispatchOnScrollChanged")
        // The next page adds two items, which makes seven.
        waitForList(activity, 7)
        // The first item of the new page repeats the last date already shown, so it is not marked;
        // the second item starts a new date.
        assertEquals(listOf(false, true), fragment(activity)!!.homeworkAdapter.items.drop(5).map { it.isShowDate })
        assertFalse(fragment(activity)!!.presenter.hasMoreItems())
    }

    @Test
    fun searchIsTrimmedAndABlankQueryClearsIt() {
        val activity = open("u1")
        val search = activity.findViewById<SearchView>(R.id.search_view)
        // " QUIZ " with its spaces still matches one title, so the query is trimmed and compared
        // regardless of case.
        search.setQuery("  QUIZ ", false)
        waitForList(activity, 1)
        assertEquals(listOf("Momentum quiz"), titles(activity))
        search.setQuery("zzz", false)
        // No match shows the empty layout with the search-specific message.
        TestBackend.waitUntil { activity.findViewById<View>(R.id.ll_no_homeworks).visibility == View.VISIBLE }
        assertEquals("No homework found", activity.findViewById<TextView>(R.id.tvNoAssignments).text.toString())
        // A query of only a space counts as cleared and brings back all five items.
        search.setQuery(" ", false)
        waitForList(activity, 5)
    }

    @Test
    fun theOwnerAddsHomeworkAndTheListReloads() {
        val activity = open("u1")
        // The header button starts AddHomeworkActivity for a result. That screen is then built
        // from the same intent.
        activity.findViewById<Button>(R.id.button_add_homework_header).performClick()
        val add = shadowOf(activity).nextStartedActivityForResult
        val addScreen = Robolectric.buildActivity(AddHomeworkActivity::class.java, add.intent).setup().get()
        addScreen.findViewById<EditText>(R.id.etTitle).setText("Atomic structure")
        addScreen.findViewById<View>(R.id.btnSave).performClick()
        TestBackend.waitUntil { addScreen.isFinishing }
        // The result is delivered by hand, because the two separately built activities are not
        // linked. The reload then puts the new title first.
        shadowOf(activity).receiveResult(add.intent, shadowOf(addScreen).resultCode, null)
        TestBackend.waitUntil { titles(activity).firstOrNull() == "Atomic structure" }
    }

    @Test
    fun withoutStudentsTheOwnerIsOfferedToAddThem() {
        // Batch NEW11 has no homework, so the empty text and the make-homework button are shown.
        val activity = open("u1", "NEW11")
        assertEquals("No homework yet", activity.findViewById<TextView>(R.id.tvNoAssignments).text.toString())
        activity.findViewById<Button>(R.id.btn_make_homework).performClick()
        // For the owner, the dialog's action only shows a toast that contains the batch code.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnAction).performClick()
        assertEquals("Share the batch code NEW11 with your students to add them", ShadowToast.getTextOfLatestToast())
        val tutor = open("u2", "NEW11")
        // After updateCoownerSettings(null), the co-owner's press still opens the dialog.
        fragment(tutor)!!.updateCoownerSettings(null)
        tutor.findViewById<Button>(R.id.btn_make_homework).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun leavingTheListEndsItsTimer() {
        val activity = open("u1")
        // The timer is captured before the fragment is removed, because the fragment cannot be
        // reached afterwards.
        val timer = fragment(activity)!!.refreshTimer
        activity.supportFragmentManager.beginTransaction().remove(fragment(activity)!!).commitNow()
        // java.util.Timer throws IllegalStateException on schedule once it is cancelled, so the
        // removal must have cancelled it.
        assertThrows(IllegalStateException::class.java) { timer.schedule(object : TimerTask() { override fun run() {} }, 0) }
    }

    @Test
    fun aCoownerWithoutPermissionIsRefused() {
        // A co-owner without permission gets the access toast, and canManageHomework is false.
        val activity = open("u2")
        activity.findViewById<Button>(R.id.button_add_homework_header).performClick()
        assertEquals("You do not have access to do this, please ask the batch owner", ShadowToast.getTextOfLatestToast())
        assertFalse(fragment(activity)!!.canManageHomework())
        // Measuring and laying out the list creates view holders; before that,
        // findViewHolderForAdapterPosition returns null.
        activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_homework).let { it.measure(0, 0); it.layout(0, 0, 500, 2000) }
        fragment(activity)!!.rv_homework.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Tapping a row as this co-owner starts no activity.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun tutorsAndStudentsOpenTheirDetailScreens() {
        val tutor = open("u1")
        // The owner sees the help videos row, and tapping it opens the video link.
        assertEquals(View.VISIBLE, tutor.findViewById<View>(R.id.ll_help_videos).visibility)
        tutor.findViewById<View>(R.id.ll_help_videos).performClick()
        assertEquals("https://youtu.be/aqz-KE-bpKQ", shadowOf(tutor).nextStartedActivity.dataString)
        tutor.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_homework).let { it.measure(0, 0); it.layout(0, 0, 500, 2000) }
        // Row 2 opens the tutor's HomeworkDetailActivity, which then loads that homework's title.
        fragment(tutor)!!.rv_homework.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val detail = shadowOf(tutor).nextStartedActivity
        assertEquals(HomeworkDetailActivity::class.java.name, detail.component!!.className)
        val screen = Robolectric.buildActivity(HomeworkDetailActivity::class.java, detail).setup().get()
        TestBackend.waitUntil { screen.findViewById<TextView>(R.id.tvTitle).text == "Momentum quiz" }

        val student = open("u4")
        // A student sees neither the help videos nor the homework header.
        assertEquals(View.GONE, student.findViewById<View>(R.id.ll_help_videos).visibility)
        assertEquals(View.GONE, student.findViewById<View>(R.id.ll_homework_header).visibility)
        student.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_homework).let { it.measure(0, 0); it.layout(0, 0, 500, 2000) }
        fragment(student)!!.rv_homework.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // A student's row opens the student detail screen instead.
        assertEquals(StudentHomeworkDetailActivity::class.java.name, shadowOf(student).nextStartedActivity.component!!.className)
    }

    @Test
    fun busEventsReloadAndUpdateTheCode() {
        val activity = open("u1")
        val bus = (activity.application as ValmeraApplication).rxBus
        // BatchCodeEvent updates the presenter's batch code before send returns.
        bus.send(BatchCodeEvent("PHY10B"))
        assertEquals("PHY10B", fragment(activity)!!.presenter.batchCode)
        // The adapter is emptied first, so reaching five items again proves that
        // HomeworkRefreshEvent reloaded the list.
        fragment(activity)!!.homeworkAdapter.clearItems()
        bus.send(HomeworkRefreshEvent())
        waitForList(activity, 5)
    }

    @Test
    fun mergeMarksOnlyNewDates() {
        val activity = open("u1")
        // Builds a HomeworkDateItem that carries only a date.
        fun item(date: String) = Gson().fromJson("{\"date\":\"$date\"}", HomeworkDateItem::class.java)
        // The first new item repeats the last existing date and is not marked. The second item has
        // a different date and is marked. The third repeats the second and is not marked.
        val merged = fragment(activity)!!.presenter.mergeHomeworks(listOf(item("2026-12-08")), arrayListOf(item("2026-12-08"), item("2026-12-01"), item("2026-12-01")))
        assertEquals(listOf(false, true, false), merged.map { it.isShowDate })
        // With null existing items, the first incoming item always shows its date.
        assertTrue(fragment(activity)!!.presenter.mergeHomeworks(null, arrayListOf(item("2026-12-08")))[0].isShowDate)
    }
}
