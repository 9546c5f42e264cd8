/*
 * The two calls a one-time-code page provides: view setup and resend.
 */
package app.module.core.ui.common.login

import android.view.View

/** The one-time-code page. */
interface OtpView {
    fun setupView(v: View?)
    fun onResendOtp()
}
