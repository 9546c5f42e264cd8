/*
 * Robolectric tests cover AddResourceActivity adding a YouTube video to a batch folder, plus
 * direct checks of LinkUtils.extractVideoId and AddResourceViewModel.formatDuration. open signs in
 * as u1 and by default passes the free-resource flag, the batch details and the parent folder id.
 * check types a link, presses the action button and waits for either a preview or a toast. The
 * action button checks a link until a preview is shown, then submits, and editing the link sends
 * it back to checking. After submitting, the tests read the saved resource back from TestBackend's
 * server data.
 */
package co.valmera.app.ui.tutor.batchdetails.resources.addresource

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.module.core.ui.tutor.batchdetails.resources.addresource.AddResourceViewModel
import app.module.core.utils.LinkUtils
import co.valmera.app.TestBackend
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.base.NameId
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import co.valmera.jrf.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AddResourceActivityTest {

    /**
     * The default intent carries batch 10 and parent folder 1, which appear later in the saved
     * record.
     */
    private fun open(intent: Intent = Intent().putExtra("PARAM_FREE_RESOURCE", false)
        .putExtra("param_batch_details", BatchBaseModel(10, "PHY10", "Physics")).putExtra("PARENT_FOLDER_ID", 1)): Activity {
        TestBackend.signIn("u1")
        return Robolectric.buildActivity(AddResourceActivity::class.java, intent).setup().get()
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Waiting on either outcome lets success and error cases share this helper. shownToastCount
     * counts every toast since the last reset, so an earlier toast ends the wait at once.
     */
    private fun check(activity: Activity, link: String) {
        activity.findViewById<EditText>(R.id.etEnterLink).setText(link)
        activity.findViewById<Button>(R.id.btnAction).performClick()
        TestBackend.waitUntil { activity.findViewById<View>(R.id.layoutPreview).visibility == View.VISIBLE || ShadowToast.shownToastCount() > 0 }
    }

    @Test
    fun checkingALinkShowsTheVideo() {
        val activity = open()
        // The link's extra parameter is ignored. The title is filled in from the video data, and
        // the duration is formatted as h:mm:ss.
        check(activity, "https://www.youtube.com/watch?v=aqz-KE-bpKQ&t=5")
        assertEquals("Newton's laws of motion explained", text(activity, R.id.etEnterTitle))
        assertEquals("1:02:03", text(activity, R.id.tvDuration))
        assertEquals("Add Resource", text(activity, R.id.btnAction))
        // Any edit to the link hides the preview and turns the button back into Check Link.
        activity.findViewById<EditText>(R.id.etEnterLink).append("x")
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layoutPreview).visibility)
        assertEquals("Check Link", text(activity, R.id.btnAction))
        // For this video, the preview shows the live label in place of a duration.
        check(activity, "https://youtu.be/Lv8dOubt123")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvLive).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvDuration).visibility)
    }

    @Test
    fun badLinksGiveTheirErrors() {
        val activity = open()
        // An empty link and a non-YouTube link are both rejected.
        check(activity, "")
        assertEquals("Please enter the video link first", ShadowToast.getTextOfLatestToast())
        check(activity, "https://example.org/video")
        assertEquals("Please enter a valid YouTube video link", ShadowToast.getTextOfLatestToast())
        // Without this reset, earlier toasts would end check's wait before the lookup's own toast
        // arrives.
        ShadowToast.reset()
        // A well-formed link to an unknown video gives the not-found toast and keeps the preview
        // hidden.
        check(activity, "https://youtu.be/AAAAAAAAAAA")
        assertEquals("This video could not be found, please check the link", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layoutPreview).visibility)
    }

    @Test
    fun addsTheVideoWithItsEditedTitleAndTags() {
        val activity = open()
        check(activity, "https://www.youtube.com/shorts/M7lc1UVf-VE")
        // Tapping categories starts a picker asynchronously, so the test waits before consuming
        // it.
        activity.findViewById<View>(R.id.layoutCategories).performClick()
        TestBackend.waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val picker = shadowOf(activity).nextStartedActivity
        val tags = picker.getParcelableArrayListExtra<NameId>("param_selectable_list")!!
        // Only the Algebra tag is selected before the list is handed back under PARAM_ITEMS.
        tags.forEach { it.setIsSelected(it.name == "Algebra") }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("PARAM_ITEMS", tags))
        assertEquals("Algebra", text(activity, R.id.tvCategories))
        // Four characters is below the five-character minimum.
        activity.findViewById<EditText>(R.id.etEnterTitle).setText("Quad")
        activity.findViewById<Button>(R.id.btnAction).performClick()
        assertEquals("Title needs at least 5 characters", ShadowToast.getTextOfLatestToast())
        // The trailing space is trimmed before the title is shared.
        activity.findViewById<EditText>(R.id.etEnterTitle).setText("Quadratics, quickly ")
        activity.findViewById<Button>(R.id.btnAction).performClick()
        TestBackend.waitUntil { activity.isFinishing }
        val shared = shadowOf(activity).resultIntent.getParcelableExtra<AppSharingData>("SHAREABILITY_DIALOG_DATA")!!
        assertEquals("Quadratics, quickly", shared.title)
        val saved = TestBackend.server.db.getAsJsonArray("resources").last().asJsonObject
        // The batch id and folder id come from the opening intent; tag id 2 is the selected tag's
        // id in the backend data.
        assertEquals(10, saved.get("batchId").asInt)
        assertEquals(1, saved.get("folderId").asInt)
        assertEquals(2, saved.getAsJsonArray("tagIds")[0].asInt)
    }

    @Test
    fun withoutTheFreeResourceFlagTheScreenEnds() {
        // Without the free-resource flag, the screen shows an error toast and finishes during
        // setup.
        val activity = open(Intent())
        assertTrue(activity.isFinishing)
        assertEquals("Error adding resource, please try again", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun videoIdsAndDurations() {
        // The watch, short-link, embed and shorts forms all yield the same id, and query
        // parameters are ignored.
        listOf("https://www.youtube.com/watch?v=aqz-KE-bpKQ", "https://youtu.be/aqz-KE-bpKQ?si=x",
            "https://www.youtube.com/embed/aqz-KE-bpKQ", "https://youtube.com/shorts/aqz-KE-bpKQ")
            .forEach { assertEquals(it, "aqz-KE-bpKQ", LinkUtils.extractVideoId(it)) }
        // A channel URL holds no video id, so extractVideoId returns null.
        assertNull(LinkUtils.extractVideoId("https://www.youtube.com/channel/abc"))
        val viewModel = AddResourceViewModel(TestBackend.dataManager)
        // ISO 8601 durations: with hours the result is h:mm:ss, otherwise m:ss. Seconds are
        // zero-padded, minutes are not, and zero minutes show as 0.
        assertEquals("1:02:03", viewModel.formatDuration("PT1H2M3S"))
        assertEquals("9:05", viewModel.formatDuration("PT9M5S"))
        assertEquals("0:45", viewModel.formatDuration("PT45S"))
    }
}
