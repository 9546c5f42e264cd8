/*
 * Collects a contact, checks that it is a ten-digit number or an email, then hides the contact row
 * and places OtpFragment in its container. The fragment calls back through the verify and resend
 * listener methods. Verification goes to the view model, and its LiveData drives the loading
 * indicator, the error messages and, on success, RESULT_OK and finish.
 */
package co.valmera.app.ui.common.loginV2

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import app.module.core.ui.base.ResourceState
import app.module.core.ui.common.login.LoginBottomSheetActivityViewModel
import app.module.core.utils.Analytics
import co.valmera.app.ui.base.ActivityState
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.jrf.R

/**
 * Sign in with a one-time code: the user gives a mobile number or email, and OtpFragment asks for
 * the code and has it verified here. Started with param_login_token, the typed code and session id
 * are returned instead. param_manual_otp 0 turns typed entry off.
 */
class LoginBottomSheetActivity : BaseActivity(), OtpFragment.OtpVerifyListener, OtpFragment.OtpResendListener {

    private lateinit var viewModel: LoginBottomSheetActivityViewModel
    private var otpFragment: OtpFragment? = null

    override fun getActivityState(): ActivityState? = null

    /**
     * Null when the activity was started without the token extra.
     */
    fun getLoginToken(): String? = intent.getStringExtra(PARAM_LOGIN_TOKEN)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_bottom_sheet)
        // The view model comes from the activity's ViewModelProvider with the app factory, so a
        // configuration change keeps the same instance and its pending result.
        viewModel = ViewModelProvider(this, vmFactory)[LoginBottomSheetActivityViewModel::class.java]
        viewModel.verifyOtpLiveData.observe(this) {
            when (it.status) {
                ResourceState.LOADING -> showLoading()
                ResourceState.SUCCESS -> {
                    hideLoading()
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                ResourceState.ERROR -> {
                    hideLoading()
                    showError(it.error?.message)
                }
            }
        }
        val contact = findViewById<EditText>(R.id.etContact)
        findViewById<View>(R.id.btnContinue).setOnClickListener {
            val text = contact.text.toString().trim()
            // Text is trimmed before checking: "9876543210" passes as a mobile number, while
            // "98765 43210" fails both checks and only shows a toast.
            if (ViewUtils.isMobileNumber(text) || ViewUtils.isValidEmail(text)) showOtp(text)
            else showToast(R.string.enter_valid_mobile_or_email)
        }
    }

    private fun showOtp(contact: String) {
        findViewById<View>(R.id.llContact).visibility = View.GONE
        // Without the extra, the fragment gets Analytics.YesNo.YES's value.
        val fragment = OtpFragment.newInstance(intent.getIntExtra(PARAM_MANUAL_OTP, Analytics.YesNo.YES.value))
        // commitNow attaches the fragment synchronously, so it is in place before its credentials
        // are set and the reference is kept for resends.
        supportFragmentManager.beginTransaction().replace(R.id.otpContainer, fragment).commitNow()
        fragment.receivedCredentials = contact
        otpFragment = fragment
    }

    override fun onOtpVerify(contact: String?, otp: String?, otpMode: Int, sessionId: Long, manualEntry: Boolean) {
        // The outcome comes back through verifyOtpLiveData, which is observed in onCreate.
        viewModel.verifyOtp(contact, otp, otpMode, sessionId)
    }

    override fun onResendSms() {
        // Does nothing if the OTP page has not been shown yet.
        otpFragment?.resendOtp()
    }

    override fun onResendCall() {
        // A resend by call only shows a message saying the feature is unavailable.
        showMessage(R.string.this_feature_not_available)
    }

    companion object {
        const val PARAM_LOGIN_TOKEN = "param_login_token"
        const val PARAM_MANUAL_OTP = "param_manual_otp"
    }
}
