package co.valmera.app.ui.student.attendance

import androidx.fragment.app.Fragment

/** A student's attendance page; its tag names the page that attendance notifications open. */
class StudentAttendanceFragment : Fragment() {
    companion object {
        const val TAG = "StudentAttendanceFragment"
    }
}
