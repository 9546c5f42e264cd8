/*
 * Runs the OTP screen of the login flow: it shows who the code was sent to, asks the view model
 * for a code, counts down to the resend options and passes the code on. onCreateView wires the
 * view model and its generate-OTP observer, then calls setupView, which requests a code whenever a
 * contact is known; a SUCCESS state stores the session id and starts a one-second tick chain
 * posted on the root view. A code arrives either typed and checked by verifyOtp, or from the local
 * INTENT_FILTER_SMS broadcast registered between onResume and onPause. submitOtp either returns
 * the code to the host activity as a result or calls the host's OtpVerifyListener. contact,
 * mobileMode, emailMode, otpMode, sessionId and countdown are shared by all of these paths.
 */
package co.valmera.app.ui.common.loginV2

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.telephony.SmsMessage
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import co.valmera.app.data.model.login_signup_otp.GenerateOtp
import co.valmera.jrf.R

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.tasks.Task

import app.module.core.databinding.OtpBinding
import app.module.core.ui.base.BaseFragment
import app.module.core.ui.base.Resource
import app.module.core.ui.base.ResourceState
import co.valmera.app.ui.common.utils.ViewUtils
import app.module.core.ui.common.login.LoginBottomSheetActivityViewModel
import app.module.core.ui.common.login.OtpView
import app.module.core.utils.Analytics
import app.module.core.utils.AppSignatureHelper

import kotlin.properties.Delegates

class OtpFragment : BaseFragment(), OtpView {

    /**
     * Created in onCreateView before setupView first runs; setupView, resendOtp and requestCallOtp
     * all call into it.
     */
    private lateinit var viewModel: LoginBottomSheetActivityViewModel
    var handler: Handler? = null
        private set
    /**
     * Holds the latest countdown tick so that onStop can remove it from the root view's queue.
     */
    private var pendingRunnable: Runnable? = null

    // Seconds left before the resend options are shown
    private var countdown = 16

    /**
     * mobileMode and emailMode choose the title and message in setupView; otpMode goes with every
     * OTP request and with the verify callback.
     */
    private var mobileMode: Boolean = false
    private var emailMode: Boolean = false
    private var otpMode: Int = 0
    /**
     * Null until a credential update is accepted; while it is null, no OTP request is sent.
     */
    private var contact: String? = null
    lateinit var otpBinding: OtpBinding
    /**
     * Set on every onStop so that the next onStart restarts exactly one countdown chain.
     */
    private var pendingResend = false
    /**
     * Defaults to YES and is replaced by the param_manual_otp argument; NO together with otpMode 0
     * blocks the verify button.
     */
    private var manualOtpMode = Analytics.YesNo.YES.value

    /**
     * Read from the host LoginBottomSheetActivity on each submit; a non-null token means the code
     * goes back as an activity result.
     */
    private var loginToken: String? = null

    /**
     * Fixed at NO, so every check against YES takes its else path: the call-OTP views stay
     * untouched and requestCallOtp shows the not-available message.
     */
    private val manualOtpFlag: Int = Analytics.YesNo.NO.value

    /**
     * Created only when otpMode is 0 at view creation; registered in onResume, unregistered in
     * onPause, dropped in onDestroy.
     */
    private var smsReceiver: SMSBroadcastReceiver? = null
    /**
     * Stays 0 until the first successful generate response and is sent with the code on both
     * submit paths.
     */
    private var sessionId: Long = 0

    /**
     * Updates are dropped unless the fragment is added and visible. A value that is not a mobile
     * number switches to otpMode 1, a mobile number back to 0, and setupView then requests a fresh
     * OTP for it.
     */
    private val receivedCredentialsDelegate = Delegates.observable<String?>(null) { _, _, newValue ->
        if (isAdded && isVisible) {
            contact = newValue
            mobileMode = ViewUtils.isMobileNumber(contact)
            if (!mobileMode) {
                // A value that is neither a mobile number nor a valid email leaves both modes
                // false, so setupView keeps the old title and message but still requests an OTP
                // with otpMode 1.
                emailMode = ViewUtils.isValidEmail(contact!!)
                otpMode = 1
            } else {
                emailMode = false
                otpMode = 0
            }

            setupView(null)
        }
    }

    /**
     * The delegate stores the new value even when the fragment is hidden and the update is
     * dropped.
     */
    var receivedCredentials by receivedCredentialsDelegate

    /**
     * Runs at view creation and after every accepted credential change: it re-binds the click
     * listeners, clears and focuses the input, disables verify and requests a new code.
     */
    override fun setupView(v: View?) {
        setClickListeners()
        viewModel.setAppHash(appHash)
        // For example, contact 9876543210 in mobile mode yields <font
        // color='#000000'>+91-9876543210</font>, inserted as the format argument of the label
        // string.
        val builder = StringBuilder()

        otpBinding.etOtp.requestFocus()
        otpBinding.etOtp.setText("")
        ViewUtils.setViewEnabled(otpBinding.llVerifyOtp, false)
        otpBinding.llVerifyOtp.setLoading(false, getString(R.string.verify_otp), R.drawable.ic_lock_new)

        if (mobileMode || emailMode) {
            val labelId = if (mobileMode) {
                builder.append("<font color='#000000'>+91-").append(contact)
                R.string.please_enter_the_4_digit_verification_code_sent_to_you_at_91
            } else {
                builder.append("<font color='#000000'>").append(contact)
                R.string.please_enter_the_4_digit_verification_code_sent_to_you_at_91
            }

            builder.append("</font>")

            // API 24 and above take the flagged overload; older versions fall back to the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                otpBinding.tvVerificationMessage.text =
                    Html.fromHtml(getString(labelId, builder), Html.FROM_HTML_MODE_LEGACY)
            } else {
                @Suppress("DEPRECATION")
                otpBinding.tvVerificationMessage.text = Html.fromHtml(getString(labelId, builder))
            }

            if (mobileMode) {
                otpBinding.tvTitle.text = getString(R.string.verify_your_mobile_number)
            } else {
                otpBinding.tvTitle.text = getString(R.string.verify_your_email_address)
            }
        }

        contact?.let {
            // The country code is fixed at 91; the result arrives through the generate-OTP
            // LiveData, not as a return value. requestCallOtp passes true in the last position.
            viewModel.generateOtp(it, "91", organizationId.toInt(), otpMode, false)
        }
        // Removing before adding keeps a single watcher on the field across repeated setupView
        // calls.
        otpBinding.etOtp.removeTextChangedListener(textWatcher)
        otpBinding.etOtp.addTextChangedListener(textWatcher)
    }

    fun resendOtp() {
        // Hidden before the request; with a null contact, no request is sent and the link stays
        // hidden.
        otpBinding.tvResendOtp.visibility = GONE

        contact?.let {
            viewModel.requestOtpResend(it, "91", organizationId.toInt(), otpMode, false)
        }
    }

    val appHash: String
        get() {
            // Needs an attached context, and first() throws if the helper returns no signatures.
            val appSignatureHelper = AppSignatureHelper(requireContext())
            return appSignatureHelper.getAppSignatures().first()
        }


    /**
     * Reads raw PDUs from the pdus extra. For each PDU whose sender address contains OTPSMS, it
     * passes the first four characters of the first message's body to fragment.fillOtp, which
     * submits them at once. fragment is lateinit and must be set before any broadcast arrives.
     */
    inner class SMSReceiver : BroadcastReceiver() {
        lateinit var fragment: OtpFragment
        override fun onReceive(context: Context, intent: Intent) {

            val data = intent.extras
            val pdus = data?.get("pdus") as Array<Any>?
            if (pdus != null) {
                val messages = arrayOfNulls<SmsMessage>(pdus.size)
                for (i in pdus.indices) {
                    messages[i] = SmsMessage.createFromPdu(pdus[i] as ByteArray)
                    val senderNo = messages[i]?.originatingAddress!!
                    if (senderNo.contains("OTPSMS")) {
                        //Get SMS body...
                        val body = messages[0]?.messageBody
                        if (body != null) {
                            fragment.fillOtp(body.substring(0, 4))
                        }
                    }
                }
            }

        }


    }

    /**
     * Receives the local INTENT_FILTER_SMS broadcast; a PARAM_SMS extra is filled in and submitted
     * at once, and a missing extra shows the please-enter-OTP message.
     */
    inner class SMSBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            val otp = if (intent.hasExtra("PARAM_SMS")) {
                intent.getStringExtra("PARAM_SMS")
            } else {
                null
            }

            if (otp != null) {
                fillOtp(otp)
            } else {
                showMessage(R.string.please_enter_otp)
            }
        }
    }


    /**
     * Kept as one instance so that setupView can remove it before adding it again.
     */
    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            updateVerifyButton()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }

    /**
     * Clears any pending handler callbacks and hides the keyboard before choosing between the two
     * submit paths.
     */
    private fun submitOtp(otp: String) {
        handler?.removeCallbacksAndMessages(null)

        hideKeyboard()
        val loginActivity = activity as? LoginBottomSheetActivity
        loginToken = loginActivity?.getLoginToken()

        // With a login token, the code and session id are returned as RESULT_OK extras and the
        // activity finishes; no verify callback is made.
        if (loginToken != null) {
            val bundle = Bundle().apply {
                putString("param_otp_token", otp)
                putLong("param_session_id", sessionId)
            }
            val intent = Intent()
            intent.putExtras(bundle)
            loginActivity?.setResult(Activity.RESULT_OK, intent)
            loginActivity?.finish()
            return
        }

        if (emailMode) {
            otpBinding.llVerifyOtp.setLoading(true, getString(R.string.verifying_email))
        } else {
            otpBinding.llVerifyOtp.setLoading(true, getString(R.string.verifying_mobile_no))
        }
        contact?.let { number ->
            if (mobileMode) {
                // The number is saved through the data manager only in mobile mode; emails are
                // passed on but not stored.
                viewModel.getDataManager().saveMobileNumber(number)
            }
            verifyListener?.onOtpVerify(number, otp, otpMode, sessionId, manualEntry)
            // The button returns to idle after 800 ms whether or not the host's verification has
            // finished.
            Handler().postDelayed({ restoreVerifyButton() }, 800)
        }
    }

    /**
     * Public flag passed to the verify listener; it also decides whether onResendOtp asks for a
     * call or an SMS.
     */
    var manualEntry: Boolean = false

    /**
     * Target of the 800 ms post in submitOtp; it restores the idle label and lock icon.
     */
    private fun restoreVerifyButton() {
        if (isAdded || isVisible) {
            otpBinding.llVerifyOtp.setLoading(false, getString(R.string.verify_otp), R.drawable.ic_lock_new)
        }
    }

    private fun onSmsStartSuccess(result: Void?) {
        Log.e("SMS", "success")
    }

    private fun onSmsStartFailure(e: Exception) {
        Log.d("SMS", "failure")
    }


    /**
     * Any non-empty text enables verify; the exact length of four is checked only in verifyOtp.
     */
    private fun updateVerifyButton() {
        if (otpBinding.etOtp.text.toString().isNotEmpty()) {
            ViewUtils.setViewEnabled(otpBinding.llVerifyOtp, true)
        } else {
            ViewUtils.setViewEnabled(otpBinding.llVerifyOtp, false)
        }
    }

    /**
     * Used by both receivers; it skips verifyOtp's length and manual-mode checks and submits
     * directly.
     */
    private fun fillOtp(otp: String) {
        otpBinding.etOtp.setText(otp)
        submitOtp(otp)
    }

    /**
     * Called with true when the countdown reaches zero and with false when generation starts; the
     * flag goes through ViewUtils.visibility for the resend link and, only when manualOtpFlag is
     * YES, for the call option.
     */
    private fun setLoadingState(loading: Boolean) {
        if (loading) {
            otpBinding.tvTimer.visibility = GONE
        }
        otpBinding.tvResendOtp.visibility = ViewUtils.visibility(loading)

        if (manualOtpFlag == Analytics.YesNo.YES.value) {
            otpBinding.tvCallOtp.visibility = ViewUtils.visibility(loading)
            otpBinding.viewCallDivider.visibility = ViewUtils.visibility(loading)
        }
    }

    /**
     * Taken from the host context in onAttach; if the host does not implement an interface, the
     * matching calls are skipped.
     */
    private var resendListener: OtpResendListener? = null
    private var verifyListener: OtpVerifyListener? = null

    interface OtpResendListener {
        fun onResendSms()
        fun onResendCall()
    }

    interface OtpVerifyListener {
        fun onOtpVerify(contact: String?, otp: String?, otpMode: Int, sessionId: Long, manualEntry: Boolean)
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        resendListener = context as? OtpResendListener
        verifyListener = context as? OtpVerifyListener
    }

    /**
     * Order matters: injection supplies vmFactory, and the observer is attached before setupView
     * may issue a request. On a first creation, contact is still null, so no request is made here.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        otpBinding = OtpBinding.inflate(inflater, container, false)

        val view = otpBinding.root
        getActivityComponent().inject(this)
        viewModel = ViewModelProvider(this, vmFactory).get(LoginBottomSheetActivityViewModel::class.java)
        observeViewModel()
        arguments?.let {
            manualOtpMode = it.getInt("param_manual_otp")
        }

        setupView(view)



        // otpMode is 0 here unless an earlier accepted credential update switched it to 1.
        if (otpMode == 0) {
            smsReceiver = SMSBroadcastReceiver()
            startSmsRetriever()
        }

        return view
    }

    private fun observeViewModel() {

        viewModel.getGenerateOtpLiveData().observe(viewLifecycleOwner) { state ->
            handleGenerateOtpState(state)
        }
    }

    /**
     * LOADING while offline shows a toast and returns, leaving the resend views as they are.
     * SUCCESS stores the session id, resets the counter to 16 and starts the ticks. ERROR shows
     * the message and a toast without starting the countdown, and other states are ignored.
     */
    private fun handleGenerateOtpState(resource: Resource<Any>) {
        when (resource.status) {
            ResourceState.LOADING -> {
                if (!isNetworkConnected()) {
                    showToast(R.string.no_internet_error)
                    return
                }
                setLoadingState(false)
                showToast(R.string.lbl_otp_generate_msg)
            }

            ResourceState.SUCCESS -> {
                val response = resource.data as GenerateOtp.GenerateOtpResponse?
                response?.let { storeSessionId(it) }
                resetCountdown(false)
                startCountdown(false)
            }
            ResourceState.ERROR -> {
                showError(resource.error?.localizedMessage)
                showToast(R.string.otp_generate_error)
            }
            else -> {}
        }
    }

    private fun storeSessionId(response: GenerateOtp.GenerateOtpResponse) {
        sessionId = response.sessionId
    }

    /**
     * Asks the host for a call when manualEntry is true and for an SMS otherwise.
     */
    override fun onResendOtp() {
        if (manualEntry) {
            resendListener?.onResendCall()
        } else {
            resendListener?.onResendSms()
        }
    }

    private fun resetCountdown(viaCall: Boolean) {
        countdown = 16
    }

    override fun onDestroy() {
        super.onDestroy()
        smsReceiver = null
    }

    /**
     * Paired with onResume, so broadcast codes are only handled while the fragment is resumed.
     */
    override fun onPause() {
        super.onPause()
        smsReceiver?.let {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(it)
        }
    }

    override fun onResume() {
        super.onResume()
        smsReceiver?.let {
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(it, IntentFilter("INTENT_FILTER_SMS"))
        }
    }

    /**
     * Continues from the seconds left; if the counter had already reached zero, the next tick
     * shows the resend views again.
     */
    override fun onStart() {
        super.onStart()
        if (pendingResend) {
            pendingResend = false
            startCountdown(false)
        }
    }

    override fun onStop() {
        super.onStop()
        pendingRunnable?.let {
            otpBinding.root.removeCallbacks(it)
        }
        pendingResend = true
    }

    private fun startCountdown(viaCall: Boolean) {
        // Worked through: from 16, the first call leaves 15 and ticks one second later show 15
        // down to 1; the tick after that finds 0 and shows the resend views, 16 seconds after the
        // start.
        countdown--
        // Posted on the view and kept, so that onStop cancels the tick and onStart starts only one
        // chain again.
        pendingRunnable = Runnable { updateCountdown(viaCall) }
        otpBinding.root.postDelayed(pendingRunnable, 1000)
    }

    /**
     * Only starts the Play services retriever and logs the outcome; codes reach this screen
     * through the INTENT_FILTER_SMS broadcast.
     */
    private fun startSmsRetriever() {
        // Get an instance of SmsRetrieverClient, used to start listening for a matching SMS message.
        val client = SmsRetriever.getClient(requireActivity())

        // Starts SmsRetriever, which waits for a matching SMS message.
        val task: Task<Void> = client.startSmsRetriever()

        // Listen for success/failure of the start Task.
        task.addOnSuccessListener { aVoid ->
            onSmsStartSuccess(aVoid)
        }

        task.addOnFailureListener { e ->
            onSmsStartFailure(e)
        }
    }

    private fun updateCountdown(viaCall: Boolean) {
        // When the fragment is not added or not visible, no further tick is posted, so the chain
        // ends until onStart restarts it.
        if (isAdded && isVisible) {
            if (countdown <= 0) {
                setLoadingState(true)
            } else {
                otpBinding.tvTimer.visibility = VISIBLE
                otpBinding.tvTimer.setTextColor(resources.getColor(R.color.gray100))
                if (viaCall) {
                    otpBinding.tvTimer.text = getString(R.string.retry_via_call_in_seconds, countdown.toString())
                } else {
                    otpBinding.tvTimer.text = getString(R.string.resend_code_in, countdown.toString())
                }
                startCountdown(viaCall)
            }
        }
    }

    /**
     * Runs two seconds after a rejected entry; the resend link reappears only if the countdown has
     * finished.
     */
    private fun showResendOptions() {
        otpBinding.tvErrorInfo.visibility = GONE
        if (countdown <= 0) {
            if (manualOtpFlag == Analytics.YesNo.YES.value) {
                otpBinding.tvCallOtp.visibility = VISIBLE
                otpBinding.viewCallDivider.visibility = VISIBLE
            }
            otpBinding.tvResendOtp.visibility = VISIBLE
        }
    }

    companion object {
        /**
         * The flag is stored as param_manual_otp and read in onCreateView.
         */
        fun newInstance(manualOtpMode: Int): OtpFragment {
            val f = OtpFragment()
            val args = Bundle()
            args.putInt("param_manual_otp", manualOtpMode)
            f.arguments = args
            return f
        }
    }

    /**
     * setOnClickListener replaces any earlier listener, so repeated setupView calls do not stack
     * handlers.
     */
    private fun setClickListeners() {
        otpBinding.apply {
            tvResendOtp.setOnClickListener { onResendClicked(it) }
            etOtp.setOnClickListener { focusInput(it) }
            llVerifyOtp.setOnClickListener { onVerifyClicked(it) }
            tvCallOtp.setOnClickListener {
                onCallOtpClicked(it)
            }
        }
    }

    private fun onCallOtpClicked(view: View) {
        requestCallOtp()
    }

    private fun requestCallOtp() {
        if (manualOtpFlag == Analytics.YesNo.YES.value) {
            contact?.let {
                viewModel.requestOtpResend(it, "91", organizationId.toInt(), otpMode, true)
            }
        } else {
            showMessage(R.string.this_feature_not_available)
        }
    }

    private fun onVerifyClicked(view: View) {
        verifyOtp()
    }

    private fun verifyOtp() {
        // Only mobile mode is blocked when manual entry is off; email codes can still be typed.
        if (manualOtpMode == Analytics.YesNo.NO.value && otpMode == 0) {
            showToast(R.string.manual_entry_otp_has_been_disabled_by_app_owner)
            return
        }
        val enteredOtp = otpBinding.etOtp.text.toString()
        when {
            (enteredOtp.isEmpty() || enteredOtp.length != 4) -> {
                otpBinding.tvErrorInfo.visibility = VISIBLE
                otpBinding.tvErrorInfo.text = if (enteredOtp.isEmpty()) getString(R.string.please_enter_valid_otp)
                else getString(R.string.wrong_otp)
                ViewUtils.hide(otpBinding.tvErrorInfo)
                otpBinding.tvResendOtp.visibility = GONE
                otpBinding.tvCallOtp.visibility = GONE
                otpBinding.viewCallDivider.visibility = GONE

                Handler().postDelayed({ showResendOptions() }, 2000)
            }
            else -> {
                // Setting 0 makes any later tick or showResendOptions treat the timer as finished.
                countdown = 0
                submitOtp(enteredOtp)


            }
        }
    }

    private fun onResendClicked(view: View) {
        resendOtp()
    }


    private fun focusInput(view: View) {
        view.requestFocus()
    }
}
