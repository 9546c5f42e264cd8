package app.module.core.ui.common.store

import app.module.core.ui.common.TabPage

/** The store page: its items from the backend, for the tab's query. */
class StoreFragment : TabPage("SCREEN_STORE") {
    companion object {
        fun newInstance(query: String?, isTutor: Boolean) = StoreFragment().withArgs(ARG_QUERY to query)
    }
}
