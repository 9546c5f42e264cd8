/*
 * Holds the constants the app tags its analytics with and writes each event to the Android log at
 * info level under the Analytics tag. Every logging entry point ends in logEvent(String): the
 * overloads taking a Context ignore it, and the tutor and student variants prefix the event with
 * the role. Most enums pair each constant with an int or string value; HomeTab also maps ids and
 * screen names back to tabs.
 */
package app.module.core.utils

import android.content.Context
import android.util.Log

/** The app's analytics: each event is written to the log. */
object Analytics {
    private const val TAG = "Analytics"

    /**
     * YesNo and PermissionStatus share values: NO is 0 and YES is 1.
     */
    enum class YesNo(val value: Int) { NO(0), YES(1) }

    enum class PermissionStatus(val value: Int) { NO(0), YES(1) }

    enum class UserType(val value: String) { GUEST("guest"), TUTOR("tutor"), PARENT("parent"), STUDENT("student") }

    enum class SortOption(val value: String) { CREATED_AT("createdAt"), NAME("name"), TITLE("title") }

    enum class ScreenName(val value: String) { CHATS("SCREEN_CHATS") }

    enum class PlayerAction { PLAYER_ACTION_PAUSE, PLAYER_ACTION_STOP, PLAYER_ACTION_RESUME }

    enum class NotificationType(val value: String) {
        TEST_MARKS("TEST_MARKS"), BATCH_TEST("BATCH_TEST"), BATCH_ANNOUNCEMENT("BATCH_ANNOUNCEMENT"),
        OFFLINE_PAY("OFFLINE_PAY"), NEW_MESSAGE("NEW_MESSAGE"), BATCH_ATTENDANCE("BATCH_ATTENDANCE"),
        CLASS_FEEDBACK("CLASS_FEEDBACK"), BATCH_TIMING("BATCH_TIMING"), RESOURCE_ADDED("RESOURCE_ADDED")
    }

    /** A home tab: value is its bottom menu item id, getName() its screen. */
    enum class HomeTab(val value: Int, private val screen: String) {
        HOME(1, "SCREEN_HOME"), BATCHES(2, "SCREEN_BATCHES"), STORE(3, "SCREEN_STORE"), STORE_OLD(4, "SCREEN_STORE_OLD"),
        CHATS(5, "SCREEN_CHATS"), REPORTS(6, "SCREEN_REPORTS_TUTOR"), PROFILE(7, "SCREEN_PROFILE"),
        /**
         * OTHER is the fallback both lookups return.
         */
        TIMETABLE(8, "SCREEN_TIMETABLE"), GROW(9, "SCREEN_GROW"), OTHER(10, "");

        fun getName() = screen

        companion object {
            @JvmStatic
            fun getInstance(screen: String?) = values().firstOrNull { it.screen == screen } ?: OTHER

            @JvmStatic
            fun getInstance(id: Int) = values().firstOrNull { it.value == id } ?: OTHER
        }
    }

    enum class HelpVideoType(val value: String) { ADD_ASSIGNMENT("ADD_ASSIGNMENT") }

    /**
     * JvmStatic lets Java call these as Analytics.logEvent(...) without going through INSTANCE.
     */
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
