package co.valmera.app.ui.tutor.attendance.viewmark

import androidx.fragment.app.Fragment

/** The batch attendance page; its tag also names the page a host shows in its frame. */
class AttendanceFragment : Fragment() {
    companion object {
        const val TAG = "AttendanceFragment"
    }
}
