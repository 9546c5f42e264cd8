/*
 * Builds and drives the parent home screen: a ViewPager of tab fragments mirrored by a bottom
 * navigation menu of at most five items, both built from the tab list that HomeScreensViewModel
 * publishes. onCreate inflates the binding, gets the view model, opens a material screen if the
 * intent asks for one, and then observes LiveData. A successful tab response runs setupTabs, which
 * fills pagerAdapter and the menu in the same order and then wires the pager through
 * setupViewPager. Page swipes and bottom item taps stay in step through pageChangeListener and
 * onBottomItemSelected, which swap tab icons loaded with Glide. tabList, tabName, batchCode,
 * pendingMessage and selectedTabIndex are shared state: notification extras and the batch count
 * set tabName, and scheduleTabSelection later turns it into a menu selection, while lifecycle
 * callbacks send player pause, stop and resume events on the application bus.
 */
package co.valmera.app.ui.parent.home

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.chat.DbMessage
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.dynamiccards.Fixed.FixedModel
import co.valmera.app.data.model.tabs.BottomTabs
import co.valmera.app.data.model.tabs.BottomTabsResponse
import co.valmera.app.ui.base.BaseHomeActivity
import co.valmera.app.ui.common.chatV2.options.CategoryActivity
import co.valmera.app.ui.common.freeresources.FreeResourcesActivity
import co.valmera.app.ui.student.attendance.StudentAttendanceFragment
import co.valmera.app.ui.student.dashboard.StudentDashboardFragment
import co.valmera.app.ui.tutor.home.chatslist.ChatsListFragment
import co.valmera.app.ui.tutor.home.timetable.list.TimeTableFragment
import co.valmera.jrf.R

import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView

import app.module.core.databinding.ActivityHomeBinding
import app.module.core.data.tracking.EventTracker
import app.module.core.ui.base.BaseFragment
import app.module.core.ui.base.ResourceState
import app.module.core.ui.common.EmptyFragment
import app.module.core.ui.common.dynamic.DynamicCardsFragment
import app.module.core.ui.common.legacystore.LegacyStoreFragment
import app.module.core.ui.common.profile.ProfileFragment
import app.module.core.ui.common.profile.details.DetailsFragment
import app.module.core.ui.common.profile.options.OptionsFragment
import app.module.core.ui.common.store.StoreFragment
import co.valmera.app.ui.common.utils.ViewUtils
import app.module.core.ui.common.utils.pager.HomePagerAdapter
import app.module.core.ui.parents.batches.list.BatchesFragment
import app.module.core.ui.screens.home.HomeScreensViewModel
import app.module.core.utils.Analytics
import app.module.core.utils.Analytics.HomeTab
import app.module.core.utils.Analytics.NotificationType
import app.module.core.utils.NavigationHelper
import app.module.core.utils.ErrorLogger
import app.module.core.utils.Logger
import app.module.core.utils.events.RxEvent

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

import org.json.JSONObject

/**
 * Will be responsible for showing Dynamic Bottom Navigation Tabs for Parent
 */
class ParentHomeActivity : BaseHomeActivity(), BatchesFragment.Listener,
        TimeTableFragment.Listener,
        ChatsListFragment.ChatsListListener, OptionsFragment.Listener,
        DetailsFragment.Listener, ProfileFragment.Listener {

    /**
     * Assigned first in onCreate, before any method that reads the bottom menu, pager, tab layout
     * or fab through it.
     */
    lateinit var binding: ActivityHomeBinding
    /**
     * Tab list from the last setupTabs call, in the order pages and menu items were added, so an
     * index here is also used as a pager and menu position; null until tabs arrive.
     */
    private var tabList: ArrayList<BottomTabs>? = null
    lateinit var parentHomeViewModel: HomeScreensViewModel
    /**
     * Batch code taken from notification JSON; it only reaches BatchesFragment if it is set before
     * setupTabs builds that fragment.
     */
    private var batchCode: String? = null
    /**
     * Screen name that scheduleTabSelection looks for, matched ignoring case against tab screens;
     * set from intent extras or to SCREEN_HOME by handleInitialTab.
     */
    private var tabName: String? = null
    /**
     * Page the listener last selected; it is read before being overwritten so the tab being left
     * gets its plain icon back, and it keeps the chat badge off the visible page.
     */
    private var selectedTabIndex: Int = 0
    /**
     * Message from a new-message notification, passed to ChatsListFragment when that fragment is
     * first built.
     */
    private var pendingMessage: DbMessage? = null

    override fun getHomeBinding(): ActivityHomeBinding = binding

    override fun getViewModel(): HomeScreensViewModel = parentHomeViewModel

    override fun getBottomTabs(): ArrayList<BottomTabs>? = tabList

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before the view model, tab and navigation code touch any of its
        // views.
        binding = ActivityHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The view model is created here so that observeViewModel and the tab code below can read
        // parentHomeViewModel.
        initViewModel()
        setupHome()
        // Starts FreeResourcesActivity only when the intent names SCREEN_MATERIAL, before any tab
        // data has arrived.
        openMaterialScreen()
        // Observers are registered last, so a value delivered at once already finds the binding
        // and view model set.
        observeViewModel()
    }

    private fun initViewModel() {
        parentHomeViewModel = ViewModelProvider(this, vmFactory).get(HomeScreensViewModel::class.java)
        activityComponent.inject(this)
    }

    private fun observeViewModel() {
        // LOADING shows the spinner, SUCCESS and ERROR hide it, and only SUCCESS with a non-null
        // tab list rebuilds the pager and menu.
        parentHomeViewModel.bottomTabsLiveData.observe(this) { response ->
            when (response.status) {
                ResourceState.SUCCESS -> {
                    hideLoading()
                    if ((response.data as BottomTabsResponse?)?.data?.tabs == null) {
                        return@observe
                    } else if (ViewUtils.isGreaterThan((response.data as BottomTabsResponse).data!!.tabs.size, 5)) {
                        setupTabs(ArrayList((response.data as BottomTabsResponse).data!!.tabs.subList(0, 5)), (response.data as BottomTabsResponse).data?.subscription)
                    } else {
                        setupTabs((response.data as BottomTabsResponse).data!!.tabs , (response.data as BottomTabsResponse).data?.subscription)
                    }
                }
                ResourceState.LOADING -> {
                    showLoading()
                }
                ResourceState.ERROR -> {
                    hideLoading()
                }
                else -> {
                }
            }
        }
        // The batch count arrives as a string and is parsed with toInt, so it has to be a decimal
        // integer.
        parentHomeViewModel.batchCountLiveData.observe(this) { response ->
            when (response.status) {
                ResourceState.SUCCESS -> {
                    hideLoading()
                    val count = response.data as String?
                    if (count != null) {
                        // Zero batches opens batch details from the intent extras; any other count
                        // selects the home tab.
                        handleInitialTab(count.toInt())
                    }
                }
                ResourceState.LOADING -> {
                    showLoading()
                }
                ResourceState.ERROR -> {
                    hideLoading()
                }
                else -> {
                }
            }
        }
        // Only a true value opens the category screen, and the application flag checked there
        // limits it to a single opening.
        parentHomeViewModel.categoryLiveData.observe(this) { response -> if (response == true) openCategoryIfFirstLaunch() }
        // Hash values are observed, but onHashChanged does nothing with them.
        parentHomeViewModel.hashLiveData.observe(this) { response -> onHashChanged(response) }
        // Deeplinks from the view model are opened with its data manager.
        parentHomeViewModel.deeplinkLiveData.observe(this) { response -> NavigationHelper.openDeeplink(this, response, parentHomeViewModel.dataManager) }
    }

    /**
     * May run more than once; existing fragments, menu items and NEW badges are reused, while
     * pagerAdapter.addFragment is called for every tab on each run.
     */
    fun setupTabs(tabs: ArrayList<BottomTabs>?, subscriptionModel: FixedModel?) {
        // A null list leaves tabs, pager and menu untouched.
        if (tabs == null) return
        // tabList is stored first because showTabBadge, called inside the loop below, looks the
        // tab up in it.
        setBottomTabs(tabs)

        val menu = binding.bottomView.menu
        val fm = supportFragmentManager
        for (tab in tabs) {

            // HomePagerAdapter.getExistingFragment is asked first, keyed by the pager id and the
            // position pagerAdapter gives for tab.screen; a new fragment is built only when it
            // returns null.
            var fragment: Fragment? =
                    HomePagerAdapter.getExistingFragment(fm, binding.viewPagerHome.id, pagerAdapter.getPosition(tab.screen))
            if (fragment == null) {
                // An unknown screen name gets an EmptyFragment, so every tab still has a page;
                // batchCode, tabName and pendingMessage are read here, so notification handling
                // must already have set them.
                fragment = when (tab.screen) {
                    "SCREEN_BATCHES" -> BatchesFragment.newInstance(batchCode, tabName)
                    "SCREEN_PROFILE" -> ProfileFragment.newInstance(parentHomeViewModel.user.id, "")
                    "SCREEN_TIMETABLE" -> TimeTableFragment.newInstance()
                    "SCREEN_REPORTS_TUTOR" -> StudentDashboardFragment.newInstance()
                    "SCREEN_STORE_OLD" -> LegacyStoreFragment.newInstance("")
                    "SCREEN_CHATS" -> ChatsListFragment.newInstance(pendingMessage)
                    "SCREEN_STORE" -> StoreFragment.newInstance(tab.query, false)
                    "SCREEN_GROW" -> DynamicCardsFragment.newInstance(tab.query, subscriptionModel, false)
                    "SCREEN_HOME" -> DynamicCardsFragment.newInstance(tab.query, subscriptionModel, false, tab.screen)
                    else -> EmptyFragment()
                }
            }

            // The page is registered under tab.screen, the key that getPosition and
            // onBottomItemSelected later use to find it.
            pagerAdapter.addFragment(fragment, tab.screen)


            // The menu never gets more than five items, and a tab loaded again keeps the item it
            // has. Any tab past the fifth would get a page but no menu item.
            if (menu.size() < 5 && menu.findItem(HomeTab.getInstance(tab.screen).value) == null) {
                // The item id is the HomeTab value for the screen, which lets onBottomItemSelected
                // map a tapped item back to its screen; all items share order 0, so they keep
                // insertion order.
                menu.add(0, HomeTab.getInstance(tab.screen).value, 0, tab.name).setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_ALWAYS
                )
                // After the add, a menu size of 1 means this is the first item, which starts out
                // selected and so gets the selected icon; for tabs [HOME, CHATS], HOME loads
                // selectedImageUrl and CHATS loads imageUrl.
                loadBottomIcon(if (menu.size() == 1) tab.selectedImageUrl else tab.imageUrl, HomeTab.getInstance(tab.screen).value)
                // Highlighted tabs get a green dot through showTabBadge, which uses the tab's
                // index in tabList as its menu position.
                if (ViewUtils.isFlagSet(tab.isHighlighted())) showTabBadge(tab)
            }

        }
        // Each add builds the item views again from a pool in another order, so NEW badges go on
        // once the menu is full, on the item view whose id is the tab's item id, at most once.
        val bottomNavigationMenuView = binding.bottomView.getChildAt(0) as BottomNavigationMenuView
        for (tab in tabs) {
            val itemView = bottomNavigationMenuView.findViewById<BottomNavigationItemView>(HomeTab.getInstance(tab.screen).value)
            // isNew is compared with Analytics.YesNo.YES; tabs that have no item view, such as
            // those past the fifth, are skipped.
            if (tab.isNew() == Analytics.YesNo.YES.value && itemView != null && itemView.findViewById<View>(R.id.tvNewBadge) == null) {
                // Inflated against the menu view for layout params but not attached to it; it is
                // attached to the item view below.
                val badge = LayoutInflater.from(this)
                        .inflate(
                                R.layout.view_new_badge,
                                bottomNavigationMenuView,
                                false
                        )
                itemView.addView(badge)
            }
        }
        binding.viewPagerHome.adapter = pagerAdapter
        // A limit equal to the page count keeps the fragment of every tab created instead of
        // destroying pages far from the current one.
        binding.viewPagerHome.offscreenPageLimit = pagerAdapter.count
        // The tab layout follows the same pager.
        binding.tabLayout.setupWithViewPager(binding.viewPagerHome)
        setupViewPager()

        // currentItem must be an index inside tabs; the fab is hidden for profile, both store,
        // grow and home screens, and keeps its current state on any other screen.
        when (tabs[binding.viewPagerHome.currentItem].screen) {
            "SCREEN_PROFILE" -> {
                binding.fab.hide()
            }
            "SCREEN_STORE_OLD" -> {
                binding.fab.hide()
            }
            "SCREEN_STORE" -> {
                binding.fab.hide()
            }
            "SCREEN_GROW" -> {
                binding.fab.hide()
            }
            "SCREEN_HOME" -> {
                binding.fab.hide()
            }
        }

        // Load data for the currently visible fragment
        try {
            // Only an added BaseFragment loads here; an exception from getItem or loadData is
            // logged and tab setup still finishes.
            val fragment: Fragment? = pagerAdapter.getItem(binding.viewPagerHome.currentItem)
            if (fragment is BaseFragment && fragment.isAdded) fragment.loadData()
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    fun setBottomTabs(tabs: ArrayList<BottomTabs>) {
        tabList = tabs
    }


    fun setupViewPager() {
        binding.viewPagerHome.addOnPageChangeListener(pageChangeListener)
        // A pending tabName selects its tab after layout, and a batch code from the intent is then
        // checked through the view model.
        if (tabName != null) {
            scheduleTabSelection()
            if (intent.hasExtra("PARAM_BATCH_CODE")) {
                val batchCode: String? = intent.getStringExtra("PARAM_BATCH_CODE")
                if (ViewUtils.isValidString(batchCode)) {
                    parentHomeViewModel.checkBatchCode(batchCode)
                }
            }
        }
        // Bottom item taps move the pager through onBottomItemSelected.
        binding.bottomView.setOnNavigationItemSelectedListener { item ->
            onBottomItemSelected(
                    item,
                    this
            )
        }
        // Adding the listener does not report the page already shown, so a non-zero current page
        // is passed to it by hand.
        if (binding.viewPagerHome.currentItem > 0) pageChangeListener.onPageSelected(binding.viewPagerHome.currentItem)
        val tab: BottomTabs? = getBottomTabs()?.get(binding.viewPagerHome.currentItem)
        if (tab != null)
            // Setting selectedItemId goes through the navigation listener set above, which moves
            // the pager and loads the selected icon.
            binding.bottomView.selectedItemId = HomeTab.getInstance(tab.screen).value
    }

    /**
     * Keeps the bottom menu, badges, fab, player and lazy loading in step with the page the user
     * swipes to.
     */
    private val pageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        @SuppressLint("RestrictedApi")
        override fun onPageSelected(position: Int) {

            // Runs before selectedTabIndex changes, so the tab being left gets its plain imageUrl
            // back; moving from page 0 to 2 resets the icon of tab 0, and then selectedTabIndex
            // becomes 2.
            getBottomTabs()?.let {
                loadBottomIcon(
                        it[selectedTabIndex].imageUrl,
                        HomeTab.getInstance(it[selectedTabIndex].screen).value
                )
            }
            selectedTabIndex = position
            refreshFragments()
            refreshPageState()
            // Every page is treated as a BaseFragment here, since hasLoadedData and loadData below
            // come from that type.
            val fragment: BaseFragment = pagerAdapter.getItem(position) as BaseFragment
            // Any page other than DynamicCardsFragment pauses playback through the application
            // bus.
            if (fragment !is DynamicCardsFragment)
                (activityContext.applicationContext as ValmeraApplication).rxBus.send(RxEvent(Analytics.PlayerAction.PLAYER_ACTION_PAUSE, null))
            // The page now shown loses its green badge, with position used as a menu index.
            setBadgeVisible(selectedTabIndex, false)

            // The chats page reloads its list and the dashboard refreshes; the fab is hidden for
            // dashboard, dynamic cards, store and profile pages.
            if (fragment is ChatsListFragment) {
                fragment.onTabSelected()
                reloadChats()
            } else if (fragment is StudentDashboardFragment) {

                fragment.refreshDashboard()
                binding.fab.hide()
            } else if (fragment is DynamicCardsFragment)
                binding.fab.hide()
            else if (fragment is StoreFragment)
                binding.fab.hide()
            else if (fragment is ProfileFragment)
                binding.fab.hide()

            // Lazy load: an attached page that hasn't loaded yet loads the first time it is
            // selected.
            if (!fragment.hasLoadedData() && fragment.isAdded) fragment.loadData()
        }

        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
        ) {
        }
    }

    /**
     * Search text only reaches the profile page, and only while it is the current page.
     */
    override fun onQueryChanged(name: String) {
        val fragment = pagerAdapter.getItem(binding.viewPagerHome.currentItem)
        if (fragment is ProfileFragment) {
            fragment.filterByName(name)
        }
    }

    /**
     * Toggle changes follow the same rule as search text: they go to the profile page only while
     * it is current.
     */
    override fun onToggleChanged(status: Boolean) {
        val fragment = pagerAdapter.getItem(binding.viewPagerHome.currentItem)
        if (fragment is ProfileFragment) {
            fragment.setToggleState(status)
        }
    }

    /**
     * Refresh requests from fragments reload through the view model.
     */
    override fun onRefreshRequested() {
        parentHomeViewModel.refreshData()
    }

    /**
     * On the batches page the fab shows a warning toast, on the chats page it calls that
     * fragment's handler, and other pages ignore it; exceptions are logged.
     */
    override fun onActionClicked() {
        try {
            val fragment: Fragment? = pagerAdapter.getItem(binding.viewPagerHome.currentItem)
            when (fragment) {
                is BatchesFragment -> {
                    showToast(getString(R.string.label_warning_only_student_can_request_batch))
                }

                is ChatsListFragment -> {
                    fragment.onFabClicked()
                }
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    /**
     * Maps the item id back to a HomeTab, scrolls the pager to the page registered under its name,
     * loads the selected icon for the first matching tab, logs a click for known tabs and returns
     * true so the item shows as selected.
     */
    fun onBottomItemSelected(item: MenuItem, activity: ParentHomeActivity): Boolean {
        // Stays empty and is passed as it is to EventTracker.logEvent.
        val map = HashMap<String?, Any?>()
        val value = HomeTab.getInstance(item.itemId)
        binding.viewPagerHome.setCurrentItem(pagerAdapter.getPosition(value.getName()), true)

        // update tab icon

        val bottomTabs : ArrayList<BottomTabs>? = getBottomTabs()
        if (bottomTabs != null) {
            for (tab in bottomTabs) {
                if (tab.screen != null && tab.screen == value.getName()) {
                    loadBottomIcon(tab.selectedImageUrl, item.itemId)
                    break
                }
            }
        }

        when (value) {
            HomeTab.BATCHES -> Analytics.logEvent(activity, "Batches tab click")
            HomeTab.HOME -> Analytics.logEvent(activity, "Home Tab click")
            HomeTab.STORE -> Analytics.logEvent(activity, "Store click tutor")
            HomeTab.CHATS -> Analytics.logEvent(activity, "Chats tab click")
            HomeTab.REPORTS -> Analytics.logEvent(activity, "Reports tab click")
            else -> {
            }
        }
        EventTracker.logEvent(map, activity)
        return true
    }

    /**
     * Playback on the application bus follows the activity: pause on pause and destroy, stop on
     * stop, resume on resume.
     */
    override fun onPause() {
        super.onPause()
        (activityContext.applicationContext as ValmeraApplication).rxBus.send(RxEvent(Analytics.PlayerAction.PLAYER_ACTION_PAUSE, null))
    }

    override fun onDestroy() {
        super.onDestroy()
        (activityContext.applicationContext as ValmeraApplication).rxBus.send(RxEvent(Analytics.PlayerAction.PLAYER_ACTION_PAUSE, null))
    }

    override fun onStop() {
        super.onStop()
        (activityContext.applicationContext as ValmeraApplication).rxBus.send(RxEvent(Analytics.PlayerAction.PLAYER_ACTION_STOP, null))
    }

    override fun onResume() {
        super.onResume()
        (activityContext.applicationContext as ValmeraApplication).rxBus.send(RxEvent(Analytics.PlayerAction.PLAYER_ACTION_RESUME, null))
    }

    /**
     * True only when the current page is the chats list.
     */
    override fun isChatsTabSelected(): Boolean {
        return pagerAdapter.getItem(binding.viewPagerHome.currentItem) is ChatsListFragment
    }

    override fun onNavigateBack() {
        handleBackNavigation()
    }

    /**
     * position is a menu index, so it must be below the menu size; the badge is created on first
     * use and coloured green.
     */
    private fun setBadgeVisible(position: Int, visible: Boolean) {
        val badgeDrawable: BadgeDrawable = binding.bottomView.getOrCreateBadge(binding.bottomView.menu.getItem(position).itemId)
        badgeDrawable.setVisible(visible)
        badgeDrawable.setBackgroundColor(Color.GREEN)
    }

    /**
     * Every page is visited: chats and timetable fragments refresh, while BatchesFragment and all
     * other types are left as they are.
     */
    fun refreshFragments() {
        for (i in 0 until pagerAdapter.count) {
            when (val fragment: Fragment = pagerAdapter.getItem(i)) {

                !is BatchesFragment -> {
                    when (fragment) {
                        is ChatsListFragment -> {
                            fragment.refreshChats()
                        }
                        is TimeTableFragment -> {
                            fragment.refreshTimeTable()
                        }
                    }
                }
            }
        }
    }

    /**
     * Icons are loaded as bitmaps with a size override of 48 and set on the item found by id once
     * ready; a missing item is skipped.
     */
    private fun loadBottomIcon(url: String?, itemId: Int) {
        Glide.with(baseContext).applyDefaultRequestOptions(RequestOptions().override(48)).asBitmap().load(url)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        binding.bottomView.menu.findItem(itemId)?.icon =
                                BitmapDrawable(resources, resource)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        // After a failed load, a second request with a rewritten URL is made
                        // without the size override, and its result goes to MenuIconTarget.
                        Glide.with(baseContext).asBitmap()
                                .load(url?.replace("https://", "http://")).into(MenuIconTarget(this@ParentHomeActivity, itemId))

                    }
                })
    }

    /**
     * The base class handles every event first; only events with context chat and type message,
     * compared ignoring case, touch the badge.
     */
    override fun onSocketEvent(event: GlobalSocketEvent?) {
        super.onSocketEvent(event)
        // " if" condition is to change bottom tab indicator if any new chat message is received
        if (event != null && event.context != null && event.context.equals("chat", ignoreCase = true) && event.type != null && event.type.equals("message", ignoreCase = true)) {
            val chatTabIndex: Int? =
                    getBottomTabs()?.let { tabs -> getTabIndex("SCREEN_CHATS", tabs) }
            // The chats badge turns on only for a valid index that isn't the selected page, since
            // the visible page clears its own badge when selected.
            if (ViewUtils.isValidPosition(chatTabIndex) && (!(chatTabIndex == selectedTabIndex)))
                chatTabIndex?.let { setBadgeVisible(it, true) }
        }
    }

    /**
     * count comes from the batch count response; zero opens batch details, and any other value
     * sets tabName to SCREEN_HOME and selects that tab after layout.
     */
    fun handleInitialTab(count: Int) {

        if (count == 0) {
            openBatchDetails()
        } else {
            tabName = "SCREEN_HOME"
            // show home tab to item
            scheduleTabSelection()
        }

    }

    fun scheduleTabSelection() {
        // Posted to the pager so it runs after the current layout pass, when tabs and menu items
        // exist.
        binding.viewPagerHome.post {
            val list = getBottomTabs()

            if (list.isNullOrEmpty()) {
                ErrorLogger.log(Exception("Error: Can't navigate to specific tab as tabs are empty"))
                return@post
            }

            // The first tab whose screen matches tabName, ignoring case, wins; -1 means no match.
            var tabPosition: Int = -1
            val count: Int = list.size
            for (i in 0 until count) {
                val tabInfo: BottomTabs = list[i]
                if (tabInfo.screen != null && tabInfo.screen.equals(tabName, true)) {
                    tabPosition = i
                    break
                }
            }

            // Falls back to the old store tab when the store tab is not present
            if (tabPosition == -1 && tabName.equals("SCREEN_STORE", ignoreCase = true)) {
                // This loop has no break, so the last SCREEN_STORE_OLD tab wins; with tabName
                // SCREEN_STORE and tabs [HOME, STORE_OLD, CHATS], the position is 1.
                val count: Int = list.size
                for (i in 0 until count) {
                    val tabInfo: BottomTabs = list[i]
                    if (tabInfo.screen != null && tabInfo.screen.equals("SCREEN_STORE_OLD", ignoreCase = true)) {
                        tabPosition = i
                    }
                }
            }

            // A position past the menu, such as a sixth tab, has no item to select and is ignored.
            if (tabPosition == -1 || tabPosition >= binding.bottomView.menu.size()) return@post

            binding.bottomView.selectedItemId = HomeTab.getInstance(list[tabPosition].screen).value
        }
    }

    /**
     * A PARAM_TAB_NAME extra that ViewUtils.isValidString accepts wins and ends the method;
     * otherwise the type extra decides tabName and, for batch notifications, the batchCode from
     * the JSON extra.
     */
    override fun handleNotificationIntent() {

        try {
            if (intent != null) {
                tabName = intent.getStringExtra("PARAM_TAB_NAME")
                if (ViewUtils.isValidString(tabName)) {
                    return
                }
                val notificationType = this.intent.getStringExtra("type")
                if (notificationType != null) {
                    when {
                        notificationType.equals(NotificationType.TEST_MARKS.value) || notificationType.equals(NotificationType.BATCH_TEST.value) -> {
                            val jsonObject = this.intent.getStringExtra("param_json_object")
                            if (jsonObject != null) {
                                val item = JSONObject(jsonObject)
                                // optString doesn't return null, so batchCode is set even when the
                                // key is absent.
                                batchCode = item.optString("batchCode")
                            }
                            tabName = "BatchDetailsTestsFragment"
                        }

                        notificationType.equals(NotificationType.BATCH_ANNOUNCEMENT.value) -> {
                            val jsonObject = this.intent.getStringExtra("param_json_object")
                            if (jsonObject != null) {
                                val item = JSONObject(jsonObject)
                                batchCode = item.optString("batchCode")
                            }
                            tabName = "AnnouncementHistoryFragment"
                        }
                        notificationType.equals(NotificationType.OFFLINE_PAY.value) -> {
                            // Offline payment is handed off, and tabName stays as read from the
                            // intent.
                            handleOfflinePayment()
                        }

                        notificationType.equals(NotificationType.NEW_MESSAGE.value) -> {
                            // The message is kept for ChatsListFragment, and the chats screen
                            // becomes the target.
                            pendingMessage = intent.getParcelableExtra("param_message")
                            tabName = Analytics.ScreenName.CHATS.value
                        }

                        notificationType.equals(NotificationType.BATCH_ATTENDANCE.value)
                                || notificationType.equals(NotificationType.CLASS_FEEDBACK.value) -> {
                            val jsonObject = this.intent.getStringExtra("param_json_object")
                            if (jsonObject != null) {
                                val item = JSONObject(jsonObject)
                                batchCode = item.optString("batchCode")
                            }
                            tabName = StudentAttendanceFragment.TAG
                        }

                        notificationType.equals(NotificationType.BATCH_TIMING.value) -> {
                            val jsonObject = this.intent.getStringExtra("param_json_object")
                            if (jsonObject != null) {
                                val item = JSONObject(jsonObject)
                                batchCode = item.optString("batchCode")
                            }
                            // Batch timing keeps the batch code but clears tabName, so no tab is
                            // selected for it.
                            tabName = null //do nothing
                        }

                        notificationType.equals(NotificationType.RESOURCE_ADDED.value) -> {
                            val jsonObject = this.intent.getStringExtra("param_json_object")
                            if (jsonObject != null) {
                                val item = JSONObject(jsonObject)
                                batchCode = item.optString("batchCode")
                            }
                            tabName = "ResourcesFragment"
                        }
                    }
                }

            }
        } catch (e: Exception) {
            // Any failure, such as malformed JSON in the extra, is logged and swallowed.
            Logger.log("Handle notification ERROR : ")
            e.printStackTrace()
        }
    }

    fun onHashChanged(hash: String) {
        // Intentionally left empty
    }

    /**
     * The local batchCode and tabName shadow the fields and are read straight from the intent; the
     * batch tab defaults to OVERVIEW, and the deeplink to batch details opens only for a valid
     * batch code.
     */
    fun openBatchDetails() {
        val batchCode: String? = intent.getStringExtra("PARAM_BATCH_CODE")
        var tabName: String? = intent.getStringExtra("PARAM_BATCH_TAB_NAME")
        val videoId: String? = intent.getStringExtra("PARAM_VIDEO_ID")
        if (tabName.isNullOrEmpty())
            tabName = "OVERVIEW"

        if (ViewUtils.isValidString(batchCode)) {
            val deeplinkModel = DeeplinkModel()
            deeplinkModel.screen = "SCREEN_BATCH_DETAILS"
            deeplinkModel.paramOne = batchCode
            deeplinkModel.paramTwo = tabName
            deeplinkModel.paramThree = videoId
            NavigationHelper.openDeeplink(this, deeplinkModel, null)
        }
    }

    /**
     * The activity name is checked ignoring case, and the tab and video extras are passed on to
     * FreeResourcesActivity.
     */
    fun openMaterialScreen() {
        val params = intent.getStringExtra("PARAM_ACTIVITY_NAME")
        if (params != null && params.equals("SCREEN_MATERIAL", true)) {
            val tab = intent.getStringExtra("PARAM_TAB_NAME")
            val videoId = intent.getStringExtra("PARAM_VIDEO_ID")
            FreeResourcesActivity.start(this, tab, videoId)
        }
    }

    fun openCategoryIfFirstLaunch() {
        // The application flag is cleared before the activity starts, so the category screen opens
        // once until something sets the flag again.
        if ((application as ValmeraApplication).showCategoryScreen) {
            (application as ValmeraApplication).showCategoryScreen = false
            startActivity(Intent(activityContext, CategoryActivity::class.java))
        }
    }

    /**
     * The tab's index in tabList is used as its menu position; a null tabList returns early.
     */
    fun showTabBadge(tab: BottomTabs) {
        val tabIndex: Int = getBottomTabs()?.indexOf(tab) ?: return
        val badgeDrawable = binding.bottomView.getOrCreateBadge(binding.bottomView.menu.getItem(tabIndex).itemId)
        badgeDrawable.setVisible(true)
        badgeDrawable.setBackgroundColor(Color.GREEN)
    }
}
