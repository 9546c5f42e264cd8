/*
 * A reports tab page made from TabPage with its screen key; refreshDashboard calls TabPage's
 * refresh.
 */
package co.valmera.app.ui.student.dashboard

import app.module.core.ui.common.TabPage

/** The reports page. */
class StudentDashboardFragment : TabPage("SCREEN_REPORTS_TUTOR") {
    fun refreshDashboard() = refresh()

    companion object {
        fun newInstance() = StudentDashboardFragment()
    }
}
