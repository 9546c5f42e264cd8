package app.module.core.utils

import android.util.Log

/** Writes the app's caught errors to the log. */
object ErrorLogger {
    @JvmStatic
    fun log(error: Throwable?) {
        Log.e("ErrorLogger", error?.message, error)
    }

    @JvmStatic
    fun logException(error: Throwable?) = log(error)
}
