/*
 * Runs the login sheet's code flow against the in-process backend. Before each test the package
 * gets a signature, the signed-in user is logged out and the base URL is pointed at the test
 * server. askCode then enters a contact, taps continue and waits for the resend timer, which shows
 * once a code has been sent. Codes are either typed or delivered as SMS Retriever broadcasts, and
 * the server's last issued code tells a right code from a wrong one.
 */
package co.valmera.app.ui.common.loginV2

import android.app.Activity
import android.content.Intent
import android.content.pm.Signature
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.module.core.ui.common.views.LoadingButton
import co.valmera.app.TestBackend
import co.valmera.jrf.R
import com.google.android.gms.auth.api.phone.SmsRetriever
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginBottomSheetActivityTest {
    private val mobile = "9876543210"

    @Before
    fun signedApp() {
        val app = RuntimeEnvironment.getApplication()
        val info = app.packageManager.getPackageInfo(app.packageName, 0)
        @Suppress("DEPRECATION")
        info.signatures = arrayOf(Signature("308201a830820111a003020102"))
        shadowOf(app.packageManager).installPackage(info)
        // signIn starts the backend, and logout then leaves no user. The base URL is set again
        // afterwards so that requests still reach this server.
        TestBackend.signIn("u1").logout()
        TestBackend.dataManager.baseUrl = "http://127.0.0.1:${TestBackend.server.port()}/"
    }

    private fun askCode(contact: String = mobile, intent: Intent = Intent()): Activity {
        val activity = Robolectric.buildActivity(LoginBottomSheetActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(R.id.etContact).setText(contact)
        activity.findViewById<View>(R.id.btnContinue).performClick()
        TestBackend.waitUntil {
            // Each poll advances the clock 200 ms so the reply to the code request can be handled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            activity.findViewById<View>(R.id.tvTimer).visibility == View.VISIBLE
        }
        return activity
    }

    private fun type(activity: Activity, code: String) {
        activity.findViewById<EditText>(R.id.etOtp).setText(code)
        activity.findViewById<View>(R.id.llVerifyOtp).performClick()
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * The broadcast carries the message under SmsRetriever.EXTRA_SMS_MESSAGE. The looper is idled
     * so whatever the broadcast triggers on the main thread runs before the caller checks.
     */
    private fun smsArrives(message: String?) {
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
            .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun askingForACodeSaysWhereItWentThenOffersResend() {
        val activity = askCode()
        assertEquals("Verify your mobile number", text(activity, R.id.tvTitle))
        assertTrue(text(activity, R.id.tvVerificationMessage).endsWith("+91-$mobile"))
        // Five seconds in, a countdown shows; by 17 seconds it has run out and resend is offered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(text(activity, R.id.tvTimer).startsWith("Resend code in"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvResendOtp).visibility)
    }

    @Test
    fun theRightCodeSignsInAWrongOneIsTold() {
        val activity = askCode("ravi@example.com")
        assertEquals("Verify your email address", text(activity, R.id.tvTitle))
        // Picks 0000 unless that is the issued code, and 9999 in that case, so the typed code is
        // always wrong.
        type(activity, "0000".takeIf { it != TestBackend.server.lastOtp("ravi@example.com") } ?: "9999")
        TestBackend.waitUntil { ShadowToast.getTextOfLatestToast() == "Wrong code, please try again" }
        assertFalse(activity.isFinishing)
        type(activity, TestBackend.server.lastOtp("ravi@example.com")!!)
        TestBackend.waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The right code for this email signs in u3, a parent account.
        assertEquals("u3", TestBackend.dataManager.userId)
        assertTrue(TestBackend.dataManager.isParent)
    }

    @Test
    fun aMobileNumberAfterAnEmailIsVerifiedAsAMobileNumber() {
        // Replacing the credentials with a mobile number makes the verify button label itself for
        // a mobile number.
        val activity = askCode("ravi@example.com") as LoginBottomSheetActivity
        (activity.supportFragmentManager.findFragmentById(R.id.otpContainer) as OtpFragment).receivedCredentials = mobile
        type(activity, "1234")
        assertEquals("Verifying mobile number…", activity.findViewById<LoadingButton>(R.id.llVerifyOtp).text)
    }

    @Test
    fun anEmptyOrShortCodeShowsItsError() {
        val activity = askCode()
        type(activity, "")
        // An empty code and a two-digit code get different messages, and the code has 4 digits.
        assertEquals("Please enter a valid code", text(activity, R.id.tvErrorInfo))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvErrorInfo).visibility)
        type(activity, "12")
        assertEquals("The code has 4 digits", text(activity, R.id.tvErrorInfo))
    }

    @Test
    fun resendMakesANewCodeAndCallIsNotAvailable() {
        val activity = askCode()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17))
        val toasts = ShadowToast.shownToastCount()
        activity.findViewById<View>(R.id.tvResendOtp).performClick()
        TestBackend.waitUntil { ShadowToast.shownToastCount() > toasts }
        // Resend shows a toast and restarts the countdown, which, stepping one second at a time,
        // reaches 14 s left.
        TestBackend.waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); text(activity, R.id.tvTimer) == "Resend code in 14 s" }
        // Asking for a call only shows a message that the feature is not available.
        activity.findViewById<View>(R.id.tvCallOtp).performClick()
        assertEquals("This feature is not available", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theSmsFillsAndSubmitsTheCode() {
        val activity = askCode()
        smsArrives("Hello")
        // A message without a code only asks the user to enter the code.
        assertEquals("Please enter the code", ShadowToast.getTextOfLatestToast())
        // A message containing the issued code fills it in and submits it, which signs u1 in.
        smsArrives("<#> Your verification code is ${TestBackend.server.lastOtp(mobile)}\nABCDEFGHIJK")
        TestBackend.waitUntil { activity.isFinishing }
        assertEquals("u1", TestBackend.dataManager.userId)
    }

    @Test
    fun withALoginTokenTheCodeIsReturnedUnverified() {
        val activity = askCode(intent = Intent().putExtra("param_login_token", "token"))
        type(activity, "1234")
        // With a login token, the screen finishes at once. It returns the typed code and a nonzero
        // session id without saving a token.
        assertTrue(activity.isFinishing)
        val result = shadowOf(activity).resultIntent
        assertEquals("1234", result.getStringExtra("param_otp_token"))
        assertNotEquals(0L, result.getLongExtra("param_session_id", 0))
        assertNull(TestBackend.dataManager.token)
    }

    @Test
    fun withManualEntryOffOnlyTheSmsFills() {
        val activity = askCode(intent = Intent().putExtra("param_manual_otp", 0))
        type(activity, TestBackend.server.lastOtp(mobile)!!)
        // With param_manual_otp set to 0, a typed code is refused with a toast, while the SMS
        // still completes sign-in.
        assertEquals("Typing the code has been disabled by the app owner", ShadowToast.getTextOfLatestToast())
        smsArrives("<#> Your verification code is ${TestBackend.server.lastOtp(mobile)}")
        TestBackend.waitUntil { activity.isFinishing }
    }
}
