package app.module.core.ui.common.utils.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/** The home pager's pages, one a tab, each known by its screen. */
class HomePagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager, BEHAVIOR_SET_USER_VISIBLE_HINT) {
    private val pages = ArrayList<Pair<Fragment, String?>>()

    /** Adds the screen's page, or puts it in place of the one the screen has (tabs loaded again). */
    fun addFragment(fragment: Fragment, screen: String?) {
        val position = pages.indexOfFirst { it.second == screen }
        if (position >= 0) pages[position] = fragment to screen else pages.add(fragment to screen)
    }

    /** The screen's page position; a screen not added yet gets the position it will have. */
    fun getPosition(screen: String?) = pages.indexOfFirst { it.second == screen }.takeIf { it >= 0 } ?: pages.size

    override fun getItem(position: Int) = pages[position].first

    override fun getCount() = pages.size

    override fun getPageTitle(position: Int) = pages[position].second

    companion object {
        /** The page the fragment manager still holds for the pager's position, if any. */
        fun getExistingFragment(manager: FragmentManager, pagerId: Int, position: Int): Fragment? =
            manager.findFragmentByTag("android:switcher:$pagerId:$position")
    }
}
