package app.module.core.data.analytics.reporting

import android.content.Context
import android.util.Log

/** Reports a named event with its properties by writing it to the log. */
class EventReporter {
    companion object {
        @JvmStatic
        fun logEvent(name: String, properties: Map<*, *>, context: Context?) {
            Log.i("EventReporter", "$name $properties")
        }
    }
}
