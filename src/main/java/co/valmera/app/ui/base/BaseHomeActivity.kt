package co.valmera.app.ui.base

import android.content.Context
import app.module.core.databinding.ActivityHomeBinding
import app.module.core.ui.common.utils.pager.HomePagerAdapter
import app.module.core.ui.screens.home.HomeScreensViewModel
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent
import co.valmera.app.data.model.tabs.BottomTabs
import co.valmera.app.ui.tutor.home.chatslist.ChatsListFragment
import co.valmera.jrf.R
import com.google.gson.Gson
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

/**
 * A home screen with bottom tabs over a pager: the tabs load from the backend, the FAB acts for
 * the page, and the app's socket connection to the backend brings events while it is started.
 */
abstract class BaseHomeActivity : BaseActivity() {
    lateinit var pagerAdapter: HomePagerAdapter
    private var socket: Call? = null

    val activityContext: Context get() = this

    abstract fun getHomeBinding(): ActivityHomeBinding
    abstract fun getViewModel(): HomeScreensViewModel
    abstract fun getBottomTabs(): ArrayList<BottomTabs>?
    abstract fun isChatsTabSelected(): Boolean

    override fun getActivityState(): ActivityState? = null

    /** Hook: reads a notification or deeplink target from the start intent. */
    open fun handleNotificationIntent() {}

    /** Hook: the FAB was tapped. */
    open fun onActionClicked() {}

    /** Hook: an event arrived over the socket connection. */
    open fun onSocketEvent(event: GlobalSocketEvent?) {}

    fun setupHome() {
        pagerAdapter = HomePagerAdapter(supportFragmentManager)
        handleNotificationIntent()
        getHomeBinding().fab.setOnClickListener { onActionClicked() }
        getViewModel().refreshData()
    }

    fun handleOfflinePayment() = showMessage(R.string.offline_payment_received)

    /** Reloads the chats page when it is on screen. */
    fun reloadChats() {
        if (isChatsTabSelected()) (pagerAdapter.getItem(getHomeBinding().viewPagerHome.currentItem) as ChatsListFragment).refreshChats()
    }

    /** A new page starts with the FAB shown; pages without an action hide it. */
    fun refreshPageState() = getHomeBinding().fab.show()

    fun getTabIndex(screen: String, tabs: List<BottomTabs>) = tabs.indexOfFirst { it.screen == screen }

    /** Back goes to the first tab, and from there leaves the home. */
    fun handleBackNavigation() {
        val menu = getHomeBinding().bottomView.menu
        if (getHomeBinding().viewPagerHome.currentItem > 0 && menu.size() > 0) getHomeBinding().bottomView.selectedItemId = menu.getItem(0).itemId
        else finish()
    }

    override fun onStart() {
        super.onStart()
        val call = OkHttpClient.Builder().readTimeout(0, TimeUnit.SECONDS).build()
            .newCall(Request.Builder().url(dataManager.baseUrl + "events").header("Authorization", dataManager.token.orEmpty()).build())
        socket = call
        Thread {
            runCatching {
                call.execute().use { response ->
                    val source = response.body()!!.source()
                    while (true) {
                        val line = source.readUtf8Line() ?: break
                        val event = Gson().fromJson(line, GlobalSocketEvent::class.java)
                        runOnUiThread { onSocketEvent(event) }
                    }
                }
            }
        }.start()
    }

    override fun onStop() {
        socket?.cancel()
        super.onStop()
    }
}
