/*
 * Shows the profile's items as a TabPage, with a back row and two child pages above them: the
 * search field and the details toggle. The host activity relays their changes back through
 * filterByName and setToggleState.
 */
package app.module.core.ui.common.profile

import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.module.core.ui.common.TabPage
import app.module.core.ui.common.profile.details.DetailsFragment
import app.module.core.ui.common.profile.options.OptionsFragment
import co.valmera.jrf.R

/** The profile page: a back row, the search (options) and details toggle, and the profile's items. */
class ProfileFragment : TabPage("SCREEN_PROFILE") {
    interface Listener {
        fun onNavigateBack()
    }

    override fun header(root: LinearLayout) {
        root.addView(TextView(requireContext()).apply {
            setText(R.string.back)
            setPadding(40, 28, 40, 28)
            setOnClickListener { (activity as? Listener)?.onNavigateBack() }
        })
        // The map keeps its order, so the search box sits above the toggle; a child is added only
        // when its box has none yet, so a header built again over restored children adds no second
        // copy.
        mapOf(R.id.profileOptions to OptionsFragment(), R.id.profileDetails to DetailsFragment()).forEach { (box, child) ->
            root.addView(FrameLayout(requireContext()).apply { id = box })
            if (childFragmentManager.findFragmentById(box) == null) childFragmentManager.beginTransaction().replace(box, child).commit()
        }
    }

    fun filterByName(name: String) = filter(name)

    fun setToggleState(status: Boolean) = showDetails(status)

    companion object {
        fun newInstance(userId: String?, query: String?) = ProfileFragment().withArgs("userId" to userId, ARG_QUERY to query)
    }
}
