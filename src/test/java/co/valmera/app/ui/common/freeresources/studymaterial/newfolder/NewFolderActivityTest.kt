/*
 * Checks NewFolderActivity against the in-process backend. Helpers build either a create intent
 * (batch 10, parent folder 1) or an edit intent (folder 1, named Chapter 1, tagged Physics). They
 * set the name, tap the option_1 menu item and wait for the screen to finish with RESULT_OK, after
 * which the stored folder is read back from the backend's JSON db. Tags are chosen through the
 * SelectTagsActivity round trip, with the test answering in place of the picker.
 */
package co.valmera.app.ui.common.freeresources.studymaterial.newfolder

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import co.valmera.app.TestBackend
import co.valmera.app.data.model.base.NameId
import co.valmera.app.ui.common.freeresources.selecttags.SelectTagsActivity
import co.valmera.jrf.R
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NewFolderActivityTest {

    private fun open(intent: Intent): Activity {
        TestBackend.signIn("u1")
        return Robolectric.buildActivity(NewFolderActivity::class.java, intent).setup().get()
    }

    private fun create(type: Int) = Intent().putExtra("PARAM_TYPE", type)
        .putExtra("PARAM_BATCH_RESOURCE_ID", 10).putExtra("PARAM_PARENT_FOLDER", 1)

    private fun edit(type: Int) = Intent().putExtra("PARAM_TYPE", type).putExtra("PARAM_ID", 1)
        .putExtra("PARAM_NAME", "Chapter 1").putExtra("PARAM_BATCH_RESOURCE_ID", 10)
        .putParcelableArrayListExtra("PARAM_TAGS", arrayListOf(NameId(1, "Physics")))

    private fun save(activity: Activity, name: String) {
        activity.findViewById<EditText>(R.id.etFolderName).setText(name)
        shadowOf(activity).clickMenuItem(R.id.option_1)
        // Saving goes through the backend, so the test waits for the screen to finish before
        // checking its result code.
        TestBackend.waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    /**
     * single throws unless exactly one folder has the name, so each test saves distinct names. The
     * db is fresh per test because TestBackend starts a new server for each new application.
     */
    private fun folderNamed(name: String): JsonObject =
        TestBackend.server.db.getAsJsonArray("folders").map { it.asJsonObject }.single { it.get("name").asString == name }

    /** Taps the categories row, answers the tag picker with the given tags chosen, and returns the picker's list. */
    private fun chooseTags(activity: Activity, vararg chosen: Int): ArrayList<NameId> {
        activity.findViewById<android.view.View>(R.id.btnCategories).performClick()
        TestBackend.waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val picker = shadowOf(activity).nextStartedActivity
        val tags = picker.getParcelableArrayListExtra<NameId>(SelectTagsActivity.PARAM_SELECTABLE_LIST)!!
        // Tags whose id is among chosen are ticked and all others are cleared, and the whole list
        // comes back as the result.
        tags.forEach { it.setIsSelected(it.id in chosen) }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("PARAM_ITEMS", tags))
        return tags
    }

    @Test
    fun createsAFolderInItsBatchAndParent() {
        save(open(create(1)), "Waves")
        val folder = folderNamed("Waves")
        assertEquals(10, folder.get("batchId").asInt)
        assertEquals(1, folder.get("parentId").asInt)
    }

    @Test
    fun anEmptyNameSendsNothing() {
        val activity = open(create(1))
        val folders = TestBackend.server.db.getAsJsonArray("folders").size()
        shadowOf(activity).clickMenuItem(R.id.option_1)
        // An empty name stops at a toast, and the folder count in the db stays unchanged.
        assertEquals("Please enter folder name", ShadowToast.getTextOfLatestToast())
        assertEquals(folders, TestBackend.server.db.getAsJsonArray("folders").size())
    }

    @Test
    fun chosenTagsAreShownAndSaved() {
        val activity = open(create(1))
        chooseTags(activity, 2, 3)
        // Tags 2 and 3 show as their names joined by a comma and a space.
        assertEquals("Algebra, Revision", activity.findViewById<TextView>(R.id.tvCategories).text.toString())
        save(activity, "Tagged")
        // The saved folder stores the chosen tag ids, 2 then 3.
        assertEquals(listOf(2, 3), folderNamed("Tagged").getAsJsonArray("tags").map { it.asJsonObject.get("id").asInt })
    }

    @Test
    fun ticksMadeBeforeAddingATagAreKept() {
        TestBackend.signIn("u1")
        val picker = Robolectric.buildActivity(SelectTagsActivity::class.java, Intent()
            .putExtra(SelectTagsActivity.PARAM_SHOW_ADD_OPTION, true)
            .putParcelableArrayListExtra(SelectTagsActivity.PARAM_SELECTABLE_LIST, arrayListOf(NameId(2, "Algebra")))).setup().get()
        // A row ticked before a new tag is added must stay ticked after the list grows.
        picker.findViewById<ListView>(R.id.listTags).setItemChecked(0, true)
        picker.findViewById<EditText>(R.id.etNewTag).setText("Kinematics")
        picker.findViewById<android.view.View>(R.id.btnAddTag).performClick()
        // Adding the tag goes through the backend, so the test waits for the list to reach two
        // rows.
        TestBackend.waitUntil { picker.findViewById<ListView>(R.id.listTags).count == 2 }
        picker.findViewById<android.view.View>(R.id.btnDone).performClick()
        val result = shadowOf(picker).resultIntent.getParcelableArrayListExtra<NameId>("PARAM_ITEMS")!!
        // Both the earlier ticked tag and the newly added one come back selected.
        assertEquals(listOf("Algebra", "Kinematics"), result.filter { it.isSelected() }.map { it.name })
    }

    @Test
    fun editShowsTheFolderPreselectsItsTagsAndSavesThem() {
        val activity = open(edit(4))
        assertEquals("Chapter 1", activity.findViewById<EditText>(R.id.etFolderName).text.toString())
        // The tag from the edit intent shows as preselected.
        assertEquals("Physics", activity.findViewById<TextView>(R.id.tvCategories).text.toString())
        val offered = chooseTags(activity, 1, 2)
        assertTrue(offered.isNotEmpty())
        save(activity, "Chapter One")
        assertEquals("Chapter One", TestBackend.server.find("folders", "1").get("name").asString)
        // After choosing tags 1 and 2, folder 1 holds the new name and two tags. The result lists
        // the tags as Physics then Algebra.
        assertEquals(2, TestBackend.server.find("folders", "1").getAsJsonArray("tags").size())
        val returned = shadowOf(activity).resultIntent.getParcelableArrayListExtra<NameId>("PARAM_FOLDER_TAGS")!!
        assertEquals(listOf("Physics", "Algebra"), returned.map { it.name })
    }

    @Test
    fun videoAndSubfolderTypesEndWithOk() {
        save(open(create(2)), "Lecture videos")
        // Create type 2 stores the kind video, and type 3 stores the kind subfolder.
        assertEquals("video", folderNamed("Lecture videos").get("kind").asString)
        save(open(create(3)), "Sub notes")
        assertEquals("subfolder", folderNamed("Sub notes").get("kind").asString)
        // Edit types 5 and 6 both rename folder 1, so the last name saved wins.
        save(open(edit(5)), "Chapter 1 videos")
        save(open(edit(6)), "Chapter 1 notes")
        assertEquals("Chapter 1 notes", TestBackend.server.find("folders", "1").get("name").asString)
    }

    @Test
    fun withoutATypeTheScreenEnds() {
        val activity = open(Intent())
        // Without PARAM_TYPE, the screen shows the load error and finishes at once.
        assertEquals("Error while loading, please try again", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
