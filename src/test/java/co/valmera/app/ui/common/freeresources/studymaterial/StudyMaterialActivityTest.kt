/*
 * Drives the study-material screen against the in-process backend. Each test signs a user in,
 * starts StudyMaterialActivity with extras that choose free or batch material and a folder, and
 * waits until loading has settled. It then checks rows, titles, toasts, dialogs and started
 * activities. Rows are read by laying the RecyclerView out by hand and taking each position's
 * FolderAdapter.Holder, and dialogs are answered through the fragment's child fragment manager.
 * Several tests add folders or files straight into the backend's JSON db before triggering a
 * reload.
 */
package co.valmera.app.ui.common.freeresources.studymaterial

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import app.module.core.ui.common.resources.material.FolderAdapter
import app.module.core.ui.common.resources.material.StudyMaterialViewModel
import app.module.core.ui.common.utils.dialogs.ConfirmationDialog
import app.module.core.ui.common.utils.dialogs.TextInputDialog
import app.module.core.utils.events.BatchCodeEvent
import co.valmera.app.TestBackend
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.batch.list.BatchCoownerSettings
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.ui.common.aboutus.CommonWebViewActivity
import co.valmera.app.ui.common.bottomSheet.MyBottomSheetDTO
import co.valmera.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity
import co.valmera.app.ui.common.loginV2.LoginBottomSheetActivity
import co.valmera.app.ui.tutor.attendance.viewmark.AttendanceFragment
import co.valmera.jrf.R
import com.google.gson.Gson
import droidninja.filepicker.FilePickerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StudyMaterialActivityTest {
    /**
     * Batch 10, owned by 101, is the default batch extra. The last test also expects
     * canManageBatch to accept it with no co-owner settings.
     */
    private val batch = Gson().fromJson("{\"batchId\":10,\"batchCode\":\"PHY10\",\"name\":\"Class 10 Physics\",\"ownerId\":101}", BatchList::class.java)

    /**
     * Grants camera and storage at application level. Tests call it before actions that check
     * these permissions, and denyPermissions can take one back.
     */
    private fun grant() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * By default this opens the root folder (0) of the batch screen as u1. With free set to true
     * it opens the free-resources screen, which gets no batch extra.
     */
    private fun open(free: Boolean = false, folder: Int = 0, user: String = "u1", batch: BatchList = this.batch): StudyMaterialActivity {
        TestBackend.signIn(user)
        val intent = Intent().putExtra("PARAM_IS_FREE_RESOURCE", free).putExtra("PARAM_ID", folder).putExtra("PARAM_FOLDER_NAME", "Material")
        if (!free) intent.putExtra("param_batch_details", batch)
        val activity = Robolectric.buildActivity(StudyMaterialActivity::class.java, intent).setup().get()
        waitLoaded(activity)
        return activity
    }

    /**
     * The screen's fragment is found under AttendanceFragment.TAG, and the cast fails if no
     * StudyMaterialFragment is held there.
     */
    private fun fragment(activity: Activity) =
        (activity as StudyMaterialActivity).supportFragmentManager.findFragmentByTag(AttendanceFragment.TAG) as StudyMaterialFragment

    /**
     * Uses the fragment as owner together with its own factory, so the test reads the view model
     * stored for that fragment.
     */
    private fun viewModel(activity: Activity) = fragment(activity).let { ViewModelProvider(it, it.vmFactory)[StudyMaterialViewModel::class.java] }

    private fun waitLoaded(activity: Activity) = TestBackend.waitUntil {
        // Advancing the clock 50 ms per poll lets posted and delayed main-thread work run between
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // Loaded means three things at once: no swipe-refresh spinner, a view model that is not
        // loading, and no ProgressDialog showing. A missing dialog, or a dialog of another type,
        // counts as not showing through the != true test.
        fragment(activity).let { !it.getViewBinding().swipeRefreshLayout.isRefreshing && !viewModel(activity).isLoading() } &&
            (ShadowDialog.getLatestDialog() as? android.app.ProgressDialog)?.isShowing != true
    }

    private fun list(activity: Activity) = activity.findViewById<RecyclerView>(R.id.rv_study_material).also {
        // measure(0, 0) passes unspecified specs, and layout gives the list 600×3000 pixels so it
        // binds holders for its rows. Without a layout, findViewHolderForAdapterPosition returns
        // null.
        it.measure(0, 0); it.layout(0, 0, 600, 3000)
    }

    /**
     * Every adapter position needs a bound holder or the cast to FolderAdapter.Holder fails, so
     * all rows must fit in the 3000-pixel layout.
     */
    private fun names(activity: Activity) = list(activity).let { rv ->
        (0 until rv.adapter!!.itemCount).map { (rv.findViewHolderForAdapterPosition(it) as FolderAdapter.Holder).name.text.toString() }
    }

    /**
     * The names must match the expected list exactly and in order. Anything else keeps polling
     * until waitUntil's 10-second timeout fails the test.
     */
    private fun waitFor(activity: Activity, vararg expected: String) = TestBackend.waitUntil {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); names(activity) == expected.toList() }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun answer(activity: Activity, tag: String, input: String? = null) {
        // The fragment shows the dialogs, so they are looked up by tag in its child fragment
        // manager.
        val dialog = fragment(activity).childFragmentManager.findFragmentByTag(tag) as DialogFragment
        val alert = dialog.dialog as AlertDialog
        // Text goes into the AlertDialog's android.R.id.input field only when an answer is given;
        // confirmation dialogs pass none.
        input?.let { alert.findViewById<EditText>(android.R.id.input).setText(it) }
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitLoaded(activity)
    }

    /**
     * Writes a small file into the cache dir and returns it. Calling it again for a name creates a
     * file that did not exist before.
     */
    private fun file(name: String) = File(RuntimeEnvironment.getApplication().cacheDir, name).apply { writeText("content of $name") }

    @Test
    fun opensAFolderWithTotalsAndEmptyState() {
        val activity = open()
        assertEquals(listOf("Lab work", "Chapter 1", "Syllabus notes.txt"), names(activity))
        assertEquals("Total 3", text(activity, R.id.tvTitle))
        // A manual refresh must replace the rows rather than append to them, so the count stays at
        // 3.
        fragment(activity).onRefreshSwipe()
        waitLoaded(activity)
        assertEquals(3, list(activity).adapter!!.itemCount)
        // Folder 4 has no material, so the no-data block shows instead of rows.
        val empty = open(folder = 4)
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.llNoData).visibility)
        assertEquals("No study material yet", text(empty, R.id.tvNoData))
    }

    @Test
    fun loadsTheNextPageAtTheEndOfTheList() {
        TestBackend.signIn("u1")
        // Twelve files go into the empty folder 4 of batch 10, more than one page. Their ids run
        // from 100 to 111 and their names from Sheet 0.txt to Sheet 11.txt.
        repeat(12) { TestBackend.server.db.getAsJsonArray("files").add(Gson().fromJson("{\"id\":${100 + it},\"tutorId\":\"101\"," +
            "\"batchId\":10,\"folderId\":4,\"fileName\":\"Sheet $it.txt\",\"url\":\"files/notes.txt\"}", com.google.gson.JsonObject::class.java)) }
        val activity = open(folder = 4)
        val adapter = activity.findViewById<RecyclerView>(R.id.rv_study_material).adapter!!
        // The first page holds 10 of the 12 files, so the view model reports more data.
        assertEquals(10, adapter.itemCount)
        assertTrue(viewModel(activity).hasMoreData())
        val scroll = activity.findViewById<androidx.core.widget.NestedScrollView>(R.id.nestedScrollView)
        scroll.scrollTo(0, 100_000)
        // The view tree's scroll-changed dispatch is called through reflection. This lets the
        // screen's scroll listener react to the jump to the bottom and load the next page.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod<Unit>(scroll.viewTreeObserver, "dispatchOnScrollChanged")
        // The second page adds the remaining 2 files, after which no more data is expected.
        TestBackend.waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); adapter.itemCount == 12 }
        assertFalse(viewModel(activity).hasMoreData())
    }

    @Test
    fun searchesAndSortsByName() {
        val activity = open(free = true)
        assertEquals(listOf("Physics basics", "Algebra drills", "Formula sheet.txt"), names(activity))
        // Sorting by name puts the two folders in alphabetical order while the file stays after
        // them.
        fragment(activity).onSortItemClick(RoboMenuItem(R.id.sort_option_name))
        waitFor(activity, "Algebra drills", "Physics basics", "Formula sheet.txt")
        // The query is typed without being submitted. The lowercase phys still matches Physics
        // basics, and the other two rows drop out.
        activity.findViewById<SearchView>(R.id.searchView).setQuery("phys", false)
        waitFor(activity, "Physics basics")
    }

    @Test
    fun filtersByChosenTags() {
        val activity = open()
        activity.findViewById<View>(R.id.llFilter).performClick()
        waitLoaded(activity)
        // Tapping the filter row starts the tag picker for a result, with the selectable tags
        // under param_selectable_list.
        val picker = shadowOf(activity).nextStartedActivityForResult
        val tags = picker.intent.getParcelableArrayListExtra<NameId>("param_selectable_list")!!
        tags.forEach { it.setIsSelected(it.name == "Physics") }
        // Only Physics is marked, and the list is sent back under PARAM_ITEMS as an OK result. The
        // filter is then applied and Lab work drops out of the list.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("PARAM_ITEMS", tags))
        assertTrue(fragment(activity).isFilterApplied)
        waitFor(activity, "Chapter 1", "Syllabus notes.txt")
    }

    @Test
    fun addSheetAsksPermissionsThenOpensNewFolderOrThePicker() {
        val activity = open()
        activity.findViewById<View>(R.id.ivAdd).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = fragment(activity).childFragmentManager.findFragmentByTag("ADD_STUDY_MATERIAL_SHEET")!!
        assertEquals(4, (sheet.view as android.view.ViewGroup).childCount)
        grant()
        // Entry 1, with permissions granted, starts NewFolderActivity for a result with PARAM_TYPE
        // 1.
        fragment(activity).onBottomSheetItemClick(MyBottomSheetDTO("", 0, 1), "ADD_STUDY_MATERIAL_SHEET")
        val newFolder = shadowOf(activity).nextStartedActivityForResult
        assertEquals(NewFolderActivity::class.java.name, newFolder.intent.component!!.className)
        assertEquals(1, newFolder.intent.getIntExtra("PARAM_TYPE", 0))
        // Folder 90 is inserted directly into the backend db at the root of batch 10, so the
        // reload triggered by the OK result must list it first.
        TestBackend.server.db.getAsJsonArray("folders").add(Gson().fromJson(
            "{\"id\":90,\"tutorId\":\"101\",\"name\":\"Added\",\"batchId\":10,\"parentId\":0,\"tags\":[]}", com.google.gson.JsonObject::class.java))
        shadowOf(activity).receiveResult(newFolder.intent, Activity.RESULT_OK, null)
        waitFor(activity, "Added", "Lab work", "Chapter 1", "Syllabus notes.txt")
        // With camera denied, entry 2 asks for the camera permission instead of opening the
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA)
        fragment(activity).onBottomSheetItemClick(MyBottomSheetDTO("", 0, 2), "ADD_STUDY_MATERIAL_SHEET")
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.CAMERA))
        grant()
        // Once the fragment is told the permission was granted, it opens FilePickerActivity.
        fragment(activity).onPermissionResult(2346, true)
        assertEquals(FilePickerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun uploadsPickedFilesAndTryAgainSavesEveryUploadedOne() {
        val activity = open(folder = 4)
        // Lost.txt is picked before it exists, so its upload fails while Waves.txt succeeds, and
        // the dialog reports one failed file.
        val picked = arrayListOf(Uri.fromFile(file("Waves.txt")), Uri.fromFile(File(RuntimeEnvironment.getApplication().cacheDir, "Lost.txt")))
        fragment(activity).onActivityResult(233, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("SELECTED_PHOTOS", picked))
        TestBackend.waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvMessage)?.text == "1 files failed to upload" }
        // Creating the file before tapping the dialog's action lets the retry upload it, and
        // afterwards Lost.txt is listed above Waves.txt.
        file("Lost.txt")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnAction).performClick()
        TestBackend.waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); names(activity) == listOf("Lost.txt", "Waves.txt") }
        // Given two attachments with upload states 2 and 1, countFailedItems counts exactly one of
        // them.
        assertEquals(1, fragment(activity).countFailedItems(fragment(activity).let {
            arrayListOf(Attachment("a", "a").apply { setIsUploaded(2) }, Attachment("b", "b").apply { setIsUploaded(1) }) }))
        // Request 234 with SELECTED_DOCS takes the documents path, and the new file appears at the
        // top.
        fragment(activity).onActivityResult(234, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("SELECTED_DOCS", arrayListOf(Uri.fromFile(file("Optics.txt")))))
        TestBackend.waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); names(activity) == listOf("Optics.txt", "Lost.txt", "Waves.txt") }
    }

    @Test
    fun externalLinkIsAddedShownEditedAndRemoved() {
        val activity = open()
        // Entry 4 opens the text input dialog for an external link.
        fragment(activity).onBottomSheetItemClick(MyBottomSheetDTO("", 0, 4), "ADD_STUDY_MATERIAL_SHEET")
        shadowOf(Looper.getMainLooper()).idle()
        answer(activity, TextInputDialog.TAG, "https://example.org/physics")
        assertEquals("External link added", ShadowToast.getTextOfLatestToast())
        assertEquals("https://example.org/physics", text(activity, R.id.tvLinkUrl))
        // The link counts as an item, so the total goes from 3 to 4. Tapping its row opens
        // CommonWebViewActivity with the link as PARAM_URL.
        assertEquals("Total 4", text(activity, R.id.tvTitle))
        activity.findViewById<View>(R.id.llExternalLink).performClick()
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(CommonWebViewActivity::class.java.name, web.component!!.className)
        assertEquals("https://example.org/physics", web.getStringExtra("PARAM_URL"))
        // option_1 edits the link through the same text input. option_2, below, removes it after
        // its confirmation dialog and hides the link row.
        fragment(activity).onOptionsItemClick(fragment(activity), RoboMenuItem(R.id.option_1))
        shadowOf(Looper.getMainLooper()).idle()
        answer(activity, TextInputDialog.TAG, "https://example.org/optics")
        assertEquals("External link updated", ShadowToast.getTextOfLatestToast())
        fragment(activity).onOptionsItemClick(fragment(activity), RoboMenuItem(R.id.option_2))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnAction).performClick()
        waitLoaded(activity)
        assertEquals("External link removed", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.llExternalLink).visibility)
    }

    @Test
    fun renamesKeepingTheExtensionAndDeletesAfterConfirming() {
        val activity = open(free = true)
        val attachment = Gson().fromJson("{\"id\":2,\"fileName\":\"Formula sheet.txt\"}", Attachment::class.java)
        // Renaming the file at position 2 to Formulas keeps its .txt extension, and that row shows
        // the new name.
        fragment(activity).onAttachmentEdit(attachment, 2)
        shadowOf(Looper.getMainLooper()).idle()
        answer(activity, TextInputDialog.TAG, "Formulas")
        assertEquals("File renamed to Formulas.txt", ShadowToast.getTextOfLatestToast())
        assertEquals("Formulas.txt", names(activity)[2])
        // Tapping the attachment here raises a ConfirmationDialog. Accepting it removes the file,
        // which leaves only the two folders.
        fragment(activity).onAttachmentClick(attachment)
        shadowOf(Looper.getMainLooper()).idle()
        answer(activity, ConfirmationDialog.TAG)
        waitFor(activity, "Physics basics", "Algebra drills")
    }

    @Test
    fun aCoownerWithPermissionFiltersByTheBatchTagsAndRenamesTheOwnersFile() {
        TestBackend.signIn("u2")
        // File 92 is put at the root of batch 11 under tutor 101, the owner of that batch.
        TestBackend.server.db.getAsJsonArray("files").add(Gson().fromJson(
            "{\"id\":92,\"tutorId\":\"101\",\"batchId\":11,\"folderId\":0,\"fileName\":\"Plan.txt\",\"url\":\"files/notes.txt\"}", com.google.gson.JsonObject::class.java))
        val activity = open(user = "u2", batch = Gson().fromJson("{\"batchId\":11,\"batchCode\":\"NEW11\",\"name\":\"New Batch\",\"ownerId\":101}", BatchList::class.java))
        activity.findViewById<View>(R.id.llFilter).performClick()
        waitLoaded(activity)
        // The tag picker offers the batch tags Physics, Algebra and Revision, in that order.
        assertEquals(listOf("Physics", "Algebra", "Revision"), shadowOf(activity).nextStartedActivityForResult.intent
            .getParcelableArrayListExtra<NameId>("param_selectable_list")!!.map { it.name })
        fragment(activity).onAttachmentEdit(Gson().fromJson("{\"id\":92,\"fileName\":\"Plan.txt\"}", Attachment::class.java), 0)
        shadowOf(Looper.getMainLooper()).idle()
        // u2 can rename the owner's file, and the extension is kept.
        answer(activity, TextInputDialog.TAG, "Term plan")
        assertEquals("File renamed to Term plan.txt", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun opensSubfoldersAndEditsFolders() {
        grant()
        val activity = open()
        // Tapping the Chapter 1 row opens another StudyMaterialActivity for that folder, id 1.
        list(activity).findViewHolderForAdapterPosition(names(activity).indexOf("Chapter 1"))!!.itemView.performClick()
        val sub = shadowOf(activity).nextStartedActivityForResult
        assertEquals(StudyMaterialActivity::class.java.name, sub.intent.component!!.className)
        assertEquals(1, sub.intent.getIntExtra("PARAM_ID", 0))
        val folder = Gson().fromJson("{\"id\":1,\"name\":\"Chapter 1\",\"tags\":[{\"id\":1,\"name\":\"Physics\"}]}", co.valmera.app.data.model.freeresources.FolderModel::class.java)
        // Editing a folder starts the edit screen with PARAM_TYPE 4 and the folder's name.
        fragment(activity).onFolderEdit(folder)
        val edit = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(4, edit.getIntExtra("PARAM_TYPE", 0))
        assertEquals("Chapter 1", edit.getStringExtra("PARAM_NAME"))
    }

    @Test
    fun opensFilesUnderTheirOwnLocalNames() {
        val activity = open(free = true)
        // Row 2 of the free list is Formula sheet.txt. Without storage permission, the tap only
        // requests that permission.
        list(activity).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        grant()
        // Clearing earlier starts lets the null check below show that granting the permission
        // starts nothing.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        // An all-zero results array means every permission was granted, since PERMISSION_GRANTED
        // is 0.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        assertNull(shadowOf(activity).nextStartedActivity)
        // Each tap must open an ACTION_VIEW intent. The second copy is saved as Formula sheet
        // (1).txt instead of replacing the first.
        repeat(2) {
            list(activity).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
            TestBackend.waitUntil { shadowOf(Looper.getMainLooper()).idle(); shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
            assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.action)
        }
        val folder = File(RuntimeEnvironment.getApplication().filesDir, "Free Study Material")
        assertEquals(setOf("Formula sheet.txt", "Formula sheet (1).txt"), folder.list()!!.toSet())
    }

    @Test
    fun aRecreatedScreenKeepsItsOneFragment() {
        TestBackend.signIn("u1")
        val controller = Robolectric.buildActivity(StudyMaterialActivity::class.java).setup()
        waitLoaded(controller.get())
        // After recreate, the activity must still hold one back-stack entry, and its fragment
        // property must be the fragment found by tag, so no second fragment is added.
        controller.recreate()
        waitLoaded(controller.get())
        assertEquals(1, controller.get().supportFragmentManager.backStackEntryCount)
        assertSame(fragment(controller.get()), controller.get().fragment)
        controller.pause().stop().destroy()
    }

    @Test
    fun aGuestIsSentToLogin() {
        // u6 is a guest, and tapping a row sends them to the login sheet instead of opening the
        // item.
        val activity = open(free = true, user = "u6")
        list(activity).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(LoginBottomSheetActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun broadcastReloadsAndBatchCodeEventUpdatesTheCode() {
        val activity = open(folder = 4)
        TestBackend.server.db.getAsJsonArray("files").add(Gson().fromJson(
            "{\"id\":91,\"tutorId\":\"101\",\"batchId\":10,\"folderId\":4,\"fileName\":\"Lab sheet.txt\",\"url\":\"files/notes.txt\"}", com.google.gson.JsonObject::class.java))
        // The API_CREATE_FREE_RES_FOLDER broadcast reloads the folder, which then shows the file
        // just added to the db.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("API_CREATE_FREE_RES_FOLDER"))
        waitFor(activity, "Lab sheet.txt")
        (activity.application as ValmeraApplication).rxBus.send(BatchCodeEvent("PHY10X"))
        // The batch title changes as soon as the rxBus event is sent, without idling the looper.
        assertEquals("PHY10X", fragment(activity).getBatchTitle())
    }

    @Test
    fun rulesForManagingMergingAndPaging() {
        val activity = open()
        val viewModel = viewModel(activity)
        fun settings(resources: Int) = Gson().fromJson("{\"resourceManagementPermission\":$resources}", BatchCoownerSettings::class.java)
        val others = Gson().fromJson("{\"batchId\":11,\"ownerId\":102}", BatchList::class.java)
        // canManageBatch accepts the default batch with null settings. It accepts another owner's
        // batch only when resourceManagementPermission is 1, and it refuses a null batch.
        assertTrue(viewModel.canManageBatch(batch, null))
        assertTrue(viewModel.canManageBatch(others, settings(1)))
        assertFalse(viewModel.canManageBatch(others, settings(0)))
        assertFalse(viewModel.canManageBatch(null, settings(1)))
        // The root holds 3 items, fewer than a page, so no more data is expected.
        assertFalse(viewModel.hasMoreData())
        // Selected tags 2 and 9 are merged with the loaded tags 5 and 2. Tag 9 is no longer
        // offered and drops out, while 2 stays selected, so the filter tag is 2 and the selector
        // lists Two selected before Five unselected.
        fragment(activity).setSelectedTags(arrayListOf(NameId(2, "Old").apply { setIsSelected(true) }, NameId(9, "Gone").apply { setIsSelected(true) }))
        fragment(activity).mergeTags(arrayListOf(NameId(5, "Five"), NameId(2, "Two")))
        assertEquals("2", fragment(activity).getFilterTag())
        fragment(activity).openTagSelector()
        assertEquals(listOf("Two" to true, "Five" to false), shadowOf(activity).nextStartedActivityForResult.intent
            .getParcelableArrayListExtra<NameId>("param_selectable_list")!!.map { it.name to it.isSelected })
    }
}
