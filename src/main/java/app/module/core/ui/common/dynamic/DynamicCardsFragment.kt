package app.module.core.ui.common.dynamic

import app.module.core.ui.common.TabPage
import co.valmera.app.data.model.dynamiccards.Fixed.FixedModel

/** The grow page (or the screen given, the home page): its cards from the backend, for the tab's query. */
class DynamicCardsFragment : TabPage("SCREEN_GROW") {
    companion object {
        fun newInstance(query: String?, subscription: FixedModel?, isTutor: Boolean, screen: String? = null) =
            DynamicCardsFragment().withArgs(ARG_QUERY to query, "plan" to subscription?.planName, ARG_SCREEN to screen)
    }
}
