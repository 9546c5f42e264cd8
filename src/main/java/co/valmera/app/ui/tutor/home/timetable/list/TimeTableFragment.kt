package co.valmera.app.ui.tutor.home.timetable.list

import app.module.core.ui.common.TabPage

/** The timetable page; pulling it also asks the host to refresh the home. */
class TimeTableFragment : TabPage("SCREEN_TIMETABLE") {
    interface Listener {
        fun onRefreshRequested()
    }

    fun refreshTimeTable() = refresh()

    override fun onRefreshPulled() {
        (activity as? Listener)?.onRefreshRequested()
        loadData()
    }

    companion object {
        fun newInstance() = TimeTableFragment()
    }
}
