package app.module.core.utils

import android.content.Context
import android.util.Log

/** The app's analytics: each event is written to the log. */
object Analytics {
    private const val TAG = "Analytics"

    enum class YesNo(val value: Int) { NO(0), YES(1) }

    enum class PermissionStatus(val value: Int) { NO(0), YES(1) }

    enum class UserType(val value: String) { GUEST("guest"), TUTOR("tutor"), PARENT("parent"), STUDENT("student") }

    enum class SortOption(val value: String) { CREATED_AT("createdAt"), NAME("name"), TITLE("title") }

    enum class HelpVideoType(val value: String) { ADD_ASSIGNMENT("ADD_ASSIGNMENT") }

    @JvmStatic
    fun logEvent(event: String) {
        Log.i(TAG, event)
    }

    @JvmStatic
    fun logEvent(context: Context?, event: String) = logEvent(event)

    @JvmStatic
    fun logEventWithContext(context: Context?, event: String) = logEvent(event)

    @JvmStatic
    fun logEventWith(context: Context?, event: String) = logEvent(event)

    @JvmStatic
    fun trackTutorEvent(context: Context?, event: String) = logEvent("tutor: $event")

    @JvmStatic
    fun trackStudentEvent(context: Context?, event: String) = logEvent("student: $event")
}
