package app.module.core.ui.parents.batches.list

import app.module.core.ui.common.TabPage

/** The parent's batches page; pulling it also asks the host to refresh the home. */
class BatchesFragment : TabPage("SCREEN_BATCHES") {
    interface Listener {
        fun onRefreshRequested()
    }

    override fun onRefreshPulled() {
        (activity as? Listener)?.onRefreshRequested()
        loadData()
    }

    companion object {
        fun newInstance(batchCode: String?, tabName: String?) = BatchesFragment().withArgs("batchCode" to batchCode, "tabName" to tabName)
    }
}
