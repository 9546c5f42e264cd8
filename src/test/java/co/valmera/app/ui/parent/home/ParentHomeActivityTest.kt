/*
 * Robolectric tests drive ParentHomeActivity against TestBackend as a signed-in parent and check
 * the bottom tabs, the pager, the FAB, start-intent routing, chat badges, profile filtering,
 * refresh and the player events fired by the lifecycle. Every test builds the activity through
 * start, which signs in, sets the application's category flag and waits until the bottom tabs have
 * loaded. The helpers then advance the main looper in short idle steps so that posted work runs.
 * select changes the tab by screen name, while newBadges and texts read their results straight
 * from the view tree. Tests that edit TestBackend.server.db do so before start, so the tabs are
 * built from the edited data.
 */
package co.valmera.app.ui.parent.home

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.EditText
import android.widget.Switch
import app.module.core.ui.base.BaseFragment
import app.module.core.ui.base.ResourceState
import app.module.core.ui.common.profile.ProfileFragment
import app.module.core.utils.Analytics.PlayerAction
import app.module.core.utils.events.RxEvent
import co.valmera.app.TestBackend
import co.valmera.app.ValmeraApplication
import co.valmera.jrf.R
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ParentHomeActivityTest {

    /**
     * With signedOut, logout runs but baseUrl is set back to the value it had before, so later
     * requests still reach the same server, only without a signed-in session. Sign-in has to
     * happen before setup because the activity loads its tabs while it is being created.
     */
    private fun start(intent: Intent = Intent(), firstLaunch: Boolean = false, signedOut: Boolean = false): ActivityController<ParentHomeActivity> {
        TestBackend.signIn("u3").apply { if (signedOut) baseUrl.let { logout(); baseUrl = it } }
        (RuntimeEnvironment.getApplication() as ValmeraApplication).showCategoryScreen = firstLaunch
        val controller = Robolectric.buildActivity(ParentHomeActivity::class.java, intent).setup()
        // Each check runs the looper before testing getBottomTabs. The extra idle afterwards lets
        // the menu and pager that are built from those tabs settle.
        TestBackend.waitUntil { idle(); controller.get().getBottomTabs() != null }
        idle()
        return controller
    }

    /**
     * idleFor advances the paused main looper's clock by 50 ms and runs the tasks due by then,
     * including delayed posts, without a real sleep.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * Returns the fragment that the pager adapter holds at the pager's current position.
     */
    private fun ParentHomeActivity.page() = pagerAdapter.getItem(binding.viewPagerHome.currentItem)

    /**
     * Only valid after the tabs have loaded, because getBottomTabs is force-unwrapped. Setting
     * selectedItemId fires the same selection listener a tap would, and that listener moves the
     * pager.
     */
    private fun ParentHomeActivity.select(screen: String) {
        binding.bottomView.selectedItemId = binding.bottomView.menu.getItem(getTabIndex(screen, getBottomTabs()!!)).itemId
        idle()
    }

    /** The NEW badges on each bottom item, in menu order. */
    private fun ParentHomeActivity.newBadges() = (binding.bottomView.getChildAt(0) as android.view.ViewGroup).let { items ->
        (0 until items.childCount).map { i -> (items.getChildAt(i) as android.view.ViewGroup).let { item -> (0 until item.childCount).count { item.getChildAt(it).id == R.id.tvNewBadge } } }
    }

    /**
     * nextStartedActivity removes the earliest recorded start, so repeated calls step through the
     * started intents in order. The result is null when none is left.
     */
    private fun startedName(activity: ParentHomeActivity) = shadowOf(activity).nextStartedActivity?.component?.className

    @Test
    fun tabsLoadCutToFiveWithIconsAndBadges() {
        val home = start().get()
        // The menu and the pager both stop at five entries, although the backend data holds at
        // least six tabs; aRefreshKeepsEachTabOnce removes indices 5 and 4. Index 4 is the Store
        // tab.
        assertEquals(5, home.binding.bottomView.menu.size())
        assertEquals(5, home.pagerAdapter.count)
        assertEquals("Store", home.binding.bottomView.menu.getItem(4).title)
        // A menu icon becomes a BitmapDrawable only after its image has loaded off the main
        // thread, hence the wait.
        TestBackend.waitUntil { idle(); home.binding.bottomView.menu.getItem(1).icon is BitmapDrawable }
        // newBadges gives one count per menu item of child views with id tvNewBadge, so only the
        // first item carries a NEW badge.
        assertEquals(listOf(1, 0, 0, 0, 0), home.newBadges())
        // The Chats item's badge is separate from the NEW badges and is already visible at start.
        assertTrue(home.binding.bottomView.getBadge(home.binding.bottomView.menu.getItem(2).itemId)!!.isVisible)
    }

    @Test
    fun switchingMovesThePagerLoadsOnceAndActsOnTheFab() {
        val home = start().get()
        // SCREEN_BATCHES maps to pager position 1. hasLoadedData confirms that its fragment loaded
        // its data once it was selected.
        home.select("SCREEN_BATCHES")
        assertEquals(1, home.binding.viewPagerHome.currentItem)
        assertTrue((home.page() as BaseFragment).hasLoadedData())
        home.binding.fab.performClick()
        // For a parent, the FAB on the Batches tab only shows this toast.
        assertEquals("Only students can request to join a batch", ShadowToast.getTextOfLatestToast())
        home.select("SCREEN_CHATS")
        home.binding.fab.performClick()
        // On the Chats tab, the FAB starts the student groups list.
        assertEquals("co.valmera.app.ui.tutor.home.chatslist.StudentGroupsActivity", startedName(home))
        home.select("SCREEN_PROFILE")
        // isOrWillBeHidden also counts a hide animation that is still running.
        assertTrue(home.binding.fab.isOrWillBeHidden)
    }

    @Test
    fun startTargetsPickTheirTab() {
        // Tab names match regardless of case: a lowercase name still selects Profile at index 3.
        assertEquals(3, start(Intent().putExtra("PARAM_TAB_NAME", "screen_profile")).get().binding.viewPagerHome.currentItem)
        assertEquals(4, start(Intent().putExtra("PARAM_TAB_NAME", "SCREEN_STORE")).get().binding.viewPagerHome.currentItem)
        // A "type" of NEW_MESSAGE selects the Chats tab at index 2 even though no tab name is
        // given.
        assertEquals(2, start(Intent().putExtra("type", "NEW_MESSAGE")).get().binding.viewPagerHome.currentItem)
        // PARAM_ACTIVITY_NAME opens a separate screen instead of selecting a tab.
        val material = start(Intent().putExtra("PARAM_ACTIVITY_NAME", "screen_material")).get()
        assertEquals("co.valmera.app.ui.common.freeresources.FreeResourcesActivity", startedName(material))
        // This batch code leads the activity to start a details screen that carries the same code;
        // the start happens asynchronously, so the test waits with peek before consuming it.
        val unknownBatch = start(Intent().putExtra("PARAM_TAB_NAME", "SCREEN_BATCHES").putExtra("PARAM_BATCH_CODE", "NEW11")).get()
        TestBackend.waitUntil { idle(); shadowOf(unknownBatch).peekNextStartedActivity() != null }
        val details = shadowOf(unknownBatch).nextStartedActivity
        assertEquals("NEW11", details.getStringExtra("PARAM_BATCH_CODE"))
        // With this batch code, the pager ends at position 0 instead.
        val knownBatch = start(Intent().putExtra("PARAM_TAB_NAME", "SCREEN_BATCHES").putExtra("PARAM_BATCH_CODE", "PHY10")).get()
        TestBackend.waitUntil { idle(); knownBatch.binding.viewPagerHome.currentItem == 0 }
        // A first launch starts CategoryActivity and clears showCategoryScreen, so the screen
        // appears only once.
        val first = start(firstLaunch = true).get()
        assertEquals("co.valmera.app.ui.common.chatV2.options.CategoryActivity", startedName(first))
        assertFalse((first.application as ValmeraApplication).showCategoryScreen)
    }

    @Test
    fun aChatMessageBadgesTheChatsTab() {
        val home = start().get()
        val chatsId = home.binding.bottomView.menu.getItem(2).itemId
        // The badge is hidden first, so that only an incoming message can make it visible again.
        home.binding.bottomView.getBadge(chatsId)!!.isVisible = false
        // The app's socket connects on its own thread: a message is posted until one reaches it.
        TestBackend.waitUntil {
            // Each attempt posts the message over HTTP with the session token. Ten rounds of a 50
            // ms sleep plus an idle then give the socket thread real time and let its callback run
            // on the looper.
            OkHttpClient().newCall(Request.Builder().url(TestBackend.dataManager.baseUrl + "chats/c3/messages")
                .header("Authorization", TestBackend.dataManager.token!!)
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"text\":\"Hello\"}")).build()).execute().close()
            repeat(10) { Thread.sleep(50); idle() }
            home.binding.bottomView.getBadge(chatsId)!!.isVisible
        }
        // Opening the Chats tab clears its badge.
        home.select("SCREEN_CHATS")
        assertFalse(home.binding.bottomView.getBadge(chatsId)!!.isVisible)
    }

    @Test
    fun profileSearchToggleRefreshAndBack() {
        val home = start().get()
        home.select("SCREEN_PROFILE")
        val profile = home.page() as ProfileFragment
        // Two profile rows must be listed before filtering begins.
        TestBackend.waitUntil { idle(); profile.view!!.toString().isNotEmpty() && texts(profile).size == 2 }
        // The lowercase query still matches a row that starts with a capital letter, so filtering
        // ignores case.
        home.findViewById<EditText>(R.id.etProfileSearch).setText("meera")
        assertEquals(listOf("Meera Kumar\nStudent, Class 10"), texts(profile))
        // Turning the details switch off drops the second line of each row.
        home.findViewById<Switch>(R.id.switchDetails).isChecked = false
        assertEquals(listOf("Meera Kumar"), texts(profile))
        // Back on any tab other than the first returns to tab 0 instead of finishing.
        home.onNavigateBack()
        idle()
        assertEquals(0, home.binding.viewPagerHome.currentItem)
        // onRefreshRequested sets the tab data to LOADING synchronously.
        home.onRefreshRequested()
        assertEquals(ResourceState.LOADING, home.parentHomeViewModel.bottomTabsLiveData.value!!.status)
        TestBackend.waitUntil { idle(); home.parentHomeViewModel.bottomTabsLiveData.value!!.status == ResourceState.SUCCESS }
        // The search text and the switch state both survive the refresh.
        assertEquals(listOf("Meera Kumar"), texts(profile))
        // Back on tab 0 finishes the activity.
        home.onNavigateBack()
        assertTrue(home.isFinishing)
    }

    @Test
    fun aRefreshKeepsEachTabOnceAndTheNewBadgeOnItsTab() {
        // Indices 5 and then 4 are removed, highest first so that the first removal does not shift
        // the second, which leaves four tabs. isNew also moves from the first tab to the third.
        TestBackend.server.db.getAsJsonArray("tabs").apply { remove(5); remove(4); this[0].asJsonObject.addProperty("isNew", 0); this[2].asJsonObject.addProperty("isNew", 1) }
        val home = start().get()
        assertEquals(listOf(0, 0, 1, 0), home.newBadges())
        home.onRefreshRequested()
        TestBackend.waitUntil { idle(); home.parentHomeViewModel.bottomTabsLiveData.value!!.status == ResourceState.SUCCESS }
        // After a refresh, each tab title appears once and in the same order; none is added a
        // second time.
        assertEquals(listOf("Home", "Batches", "Chats", "Profile"), (0 until home.binding.bottomView.menu.size()).map { home.binding.bottomView.menu.getItem(it).title })
        // The NEW badge stays on index 2, the tab that carries isNew.
        assertEquals(listOf(0, 0, 1, 0), home.newBadges())
    }

    @Test
    fun theGrowTabShowsTheGrowPage() {
        // The fifth tab's screen becomes SCREEN_GROW, so select can find it by that name.
        TestBackend.server.db.getAsJsonArray("tabs")[4].asJsonObject.addProperty("screen", "SCREEN_GROW")
        val home = start().get()
        home.select("SCREEN_GROW")
        TestBackend.waitUntil { idle(); texts(home.page()).isNotEmpty() }
        assertEquals(listOf("Grow your tuition\nTips to reach more students"), texts(home.page()))
    }

    @Test
    fun signedOutTheChatsListShowsNoInternalError() {
        // Signed out, the chats list reports a sign-in toast.
        start(signedOut = true)
        TestBackend.waitUntil { idle(); ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Please sign in", ShadowToast.getTextOfLatestToast())
    }

    /**
     * texts walks the page's view tree depth first. For each ScrollView, it takes the first child
     * as a group of TextViews and collects their texts in order; it recurses into any other
     * ViewGroup. A different layout makes the casts throw ClassCastException.
     */
    private fun texts(page: androidx.fragment.app.Fragment): List<String> {
        val found = ArrayList<String>()
        fun walk(view: android.view.View) {
            if (view is android.widget.ScrollView) (view.getChildAt(0) as android.view.ViewGroup).let { rows ->
                (0 until rows.childCount).forEach { found.add((rows.getChildAt(it) as android.widget.TextView).text.toString()) } }
            else if (view is android.view.ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        walk(page.view!!)
        return found
    }

    @Test
    fun playerEventsFollowTheLifecycle() {
        // Only events posted after the subscription on the next lines are recorded, so anything
        // sent during setup is missed.
        val events = ArrayList<Any?>()
        val controller = start()
        (controller.get().application as ValmeraApplication).rxBus.toObservable().subscribe { events.add((it as RxEvent).action) }
        // Pause, stop, start and resume yield exactly pause, stop and resume, so start adds no
        // event of its own.
        controller.pause().stop().start().resume()
        assertEquals(listOf(PlayerAction.PLAYER_ACTION_PAUSE, PlayerAction.PLAYER_ACTION_STOP, PlayerAction.PLAYER_ACTION_RESUME), events)
    }
}
