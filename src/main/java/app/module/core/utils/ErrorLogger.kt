package app.module.core.utils

import android.app.Dialog
import android.util.Log

/** Writes the app's caught errors to the log. */
object ErrorLogger {
    @JvmStatic
    fun log(error: Throwable?) {
        Log.e("ErrorLogger", error?.message, error)
    }

    @JvmStatic
    fun logException(error: Throwable?) = log(error)

    /** The progress dialog shown while an error-prone action runs, if any. */
    var progressDialog: Dialog? = null

    @JvmStatic
    fun dismissProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }
}
