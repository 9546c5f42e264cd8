package app.module.core.ui.common.legacystore

import app.module.core.ui.common.TabPage

/** The old store page: its items from the backend. */
class LegacyStoreFragment : TabPage("SCREEN_STORE_OLD") {
    companion object {
        fun newInstance(url: String?) = LegacyStoreFragment().withArgs(ARG_QUERY to url)
    }
}
