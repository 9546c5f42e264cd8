package app.module.core.data.tracking

import android.content.Context
import android.util.Log

/** Tracks an event with its properties by writing it to the log. */
class EventTracker {
    companion object {
        @JvmStatic
        fun logEvent(properties: Map<*, *>, context: Context?) {
            Log.i("EventTracker", properties.toString())
        }
    }
}
