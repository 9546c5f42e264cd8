/*
 * Lets the user top up either SMS units or live-stream duration, chosen by the "live" intent
 * extra, and pays for them through CommonOnlinePayActivity. onCreate attaches the presenter, wires
 * the buttons and asks for the matching details, which come back through showSmsDetails or
 * showLiveStreamData and reset the form. The units field is the shared state: quick-add and clear
 * buttons edit it, the update methods recompute subtotal, tax and total from it, and the pay
 * button turns it into an amount. The payment result returns in onActivityResult, which passes the
 * transaction id to the presenter, whose success callback closes the screen with RESULT_OK.
 */
package co.valmera.app.ui.tutor.smsrecharge

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import co.valmera.app.data.model.liveClasses.LiveStreamResponseModel
import co.valmera.app.data.model.sms.SmsDetailsModel
import co.valmera.app.ui.base.ActivityState
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.jrf.R
import kotlinx.android.synthetic.main.activity_sms_recharge.*
import java.util.Locale
import javax.inject.Inject

class SmsRechargeActivity : BaseActivity(), MvpView {

    @Inject
    lateinit var presenter: MvpPresenter<MvpView>

    /**
     * Null until the presenter delivers details; hasDetails and the !! reads in the summary and
     * pay code rely on the one for the current mode being set.
     */
    private var smsDetails: SmsDetailsModel.SmsDetailsData? = null
    private var liveStreamData: LiveStreamResponseModel? = null

    /**
     * Read once from the intent and decides, in every handler, which details, labels and pricing
     * path apply.
     */
    private var isLive: Boolean = false

    /**
     * Both success callbacks return RESULT_OK with an empty Intent, so the caller learns only that
     * a recharge went through.
     */
    override fun onLiveRechargeSuccess() {
        showToast(getString(R.string.live_stream_recharge_success))
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    override fun onSmsRechargeSuccess() {
        showToast(getString(R.string.sms_recharge_success))
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sms_recharge)
        // isLive must be set before setupClickListeners, because setupToolbar picks its title from
        // it.
        isLive = intent.getBooleanExtra("live", false)
        // Injection has to precede every presenter call below; onAttach gives the presenter this
        // activity as its view.
        injectDependencies()
        setupClickListeners()
        // Without permission the screen closes at once and no details are fetched.
        if (presenter.hasPermission()) {
            if (isLive) presenter.fetchLiveStreamDetails() else presenter.fetchSmsDetails()
        } else {
            showToast(getString(R.string.no_permission))
            finish()
        }
    }

    fun injectDependencies() {
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun setupToolbar(isLive: Boolean) {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        if (isLive) {
            supportActionBar!!.setTitle(getString(R.string.recharge_live))
        } else {
            supportActionBar!!.setTitle(getString(R.string.sms_recharge_header))
        }
    }

    override fun getActivityState(): ActivityState? {
        return null
    }

    override fun onDestroy() {
        // Pairs with the onAttach call in injectDependencies.
        presenter.onDetach()
        super.onDestroy()
    }

    // The quick-add and clear buttons read the details, so they wait until these have arrived.
    private fun hasDetails() = if (isLive) liveStreamData?.data != null else smsDetails != null

    fun setupClickListeners() {
        setupToolbar(isLive)
        // Each quick-add adds to the current count rather than replacing it; with minimumSMS 50
        // and 30 units already entered, this button gives 80.
        tv_min_sms.setOnClickListener {
            if (!hasDetails()) return@setOnClickListener
            if (isLive) {
                tv_sms_units.text = (getUnits().plus(liveStreamData?.data?.minimumLive!!)).toString()
                updateLiveSummary()
            } else {
                tv_sms_units.text = (getUnits().plus(smsDetails!!.minimumSMS)).toString()
                updateSmsSummary()
            }
        }
        tv_min_sms_2x.setOnClickListener {
            if (!hasDetails()) return@setOnClickListener
            if (isLive) {
                tv_sms_units.text = (getUnits().plus(liveStreamData?.data?.minimumLive!! * 2)).toString()
                updateLiveSummary()
            } else {
                tv_sms_units.text = (getUnits().plus(smsDetails!!.minimumSMS * 2)).toString()
                updateSmsSummary()
            }
        }
        // In live mode this button adds four times minimumLive, in SMS mode five times minimumSMS,
        // matching the labels set in showLiveStreamData and showSmsDetails.
        tv_min_sms_5x.setOnClickListener {
            if (!hasDetails()) return@setOnClickListener
            if (isLive) {
                tv_sms_units.text = (getUnits().plus(liveStreamData?.data?.minimumLive!! * 4)).toString()
                updateLiveSummary()
            } else {
                tv_sms_units.text = (getUnits().plus(smsDetails!!.minimumSMS * 5)).toString()
                updateSmsSummary()
            }
        }
        tv_clear.setOnClickListener {
            if (!hasDetails()) return@setOnClickListener
            // A null text makes getUnits return 0, so the summary shows zero and the clear label
            // is greyed.
            tv_sms_units.text = null
            if (isLive) updateLiveSummary() else updateSmsSummary()
        }

        btn_pay.setOnClickListener {
            // Zero units, including an empty field, never reach the payment screen.
            if (getUnits() == 0L) {
                showErrorRes(R.string.select_non_zero_value)
            } else {
                if (isLive) {
                    // Outstanding negative credits (0 when absent) raise the minimum:
                    // negativeCredits 3 and minimumLive 2 give 5, so 4 units is rejected.
                    val minCredits =
                        (liveStreamData?.data?.negativeCredits?.toLong() ?: 0) + liveStreamData?.data?.minimumLive!!
                    Log.d("mincredits", minCredits.toString())
                    if (getUnits() < minCredits) {
                        showError(getString(R.string.minimun_recharge_should_be_of, minCredits))
                    } else {
                        // Worked example: 10 units at perLiveCost 50 with tax 18 give amount 500,
                        // tax 90 and taxedAmount 590, so startPayment receives 59000, the total
                        // times 100.
                        val amount = roundToTwoDecimals(getUnits().toFloat() * liveStreamData?.data?.perLiveCost!!)
                        val tax = liveStreamData?.data?.tax!! * amount / 100
                        val taxedAmount = amount + roundToTwoDecimals(tax)
                        startPayment((100 * taxedAmount).toLong(), getUnits(), "Live Recharge")
                    }
                } else {
                    // Worked example: 100 units at perSmsCost 20 with tax 18 give amount 2000 and
                    // tax 360, so startPayment receives 2360.
                    val amount = getUnits() * smsDetails!!.perSmsCost
                    val tax = smsDetails?.tax!! * amount / 100
                    val taxedAmount = amount + roundToTwoDecimals(tax)
                    startPayment(taxedAmount.toLong(), getUnits(), "SMS Recharge")
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 6009 is the request code passed in startPayment; any other result code leaves the screen
        // open with nothing sent.
        if (requestCode == 6009 && resultCode == Activity.RESULT_OK) {

            val transactionId = data?.getStringExtra("PARAM_RAZORPAY_ID")

            // Without a transaction id no recharge call is made.
            if (transactionId == null) {
                showErrorRes(R.string.error_occured)
                return
            }

            if (isLive)
                // Units are read again from the field on return; the amount comes back from the
                // payment screen's result, defaulting to 0 when absent.
                presenter.rechargeLiveStream(transactionId, data?.getLongExtra("PARAM_AMOUNT", 0)!!, getUnits())
            else
                presenter.rechargeSms(transactionId, data?.getLongExtra("PARAM_AMOUNT", 0)!!, getUnits())
        }
    }

    /**
     * Worked example: 100 units at perSmsCost 20 with tax 18 show subtotal 20, GST 3.6 and total
     * 23.6, since the cost is divided by 100 before tax is taken.
     */
    fun updateSmsSummary() {
        tv_total_sms.text = getUnits().toString()
        val smsPrice = getUnits() * smsDetails!!.perSmsCost / 100
        val smsGst = roundToTwoDecimals((smsDetails?.tax!! * smsPrice / 100).toFloat())
        tv_subtotal_sms.text = getString(R.string.rupee_symbol) + " " + smsPrice
        tv_gst_sms.text = getString(R.string.rupee_symbol) + " " + smsGst
        tv_price.text = getString(R.string.rupee_symbol) + " " + (smsPrice + smsGst)
        val amount = smsPrice + smsGst
        btn_pay.text = getString(R.string.recharge_for, amount)
        // The clear label is greyed while the count is zero and takes the primary colour
        // otherwise.
        if (getUnits() == 0L) {
            tv_clear.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText))
        } else {
            tv_clear.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        }
    }

    fun updateLiveSummary() {
        tv_total_sms.text = getUnits().toString()
        // Tax is taken on the already rounded subtotal and the button total is rounded again: 3
        // units at 12.5 with tax 18 show 37.5, 6.75 and 44.25.
        val smsPrice = roundToTwoDecimals(getUnits().toFloat() * liveStreamData?.data?.perLiveCost!!)
        val smsGst = roundToTwoDecimals((liveStreamData?.data?.tax!! * smsPrice / 100))
        tv_subtotal_sms.text = getString(R.string.rupee_symbol) + " " + smsPrice
        tv_gst_sms.text = getString(R.string.rupee_symbol) + " " + smsGst
        tv_price.text = getString(R.string.rupee_symbol) + " " + (smsPrice + smsGst)
        val amount = roundToTwoDecimals(smsPrice + smsGst)
        btn_pay.text = getString(R.string.recharge_for, amount)
        if (getUnits() == 0L) {
            tv_clear.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText))
        } else {
            tv_clear.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        }
    }

    /**
     * Units travel as a string under PARAM_ID, and the amount under PARAM_AMOUNT, which
     * onActivityResult later reads from the result intent.
     */
    fun startPayment(amount: Long, units: Long, paymentFor: String) {
        Log.d("amount", amount.toString())
        startActivityForResult(
            Intent(this, CommonOnlinePayActivity::class.java)
                .putExtra("PARAM_AMOUNT", amount)
                .putExtra("PARAM_ID", units.toString())
                .putExtra("PARAM_ID_LABEL", paymentFor), 6009
        )
    }

    /**
     * An empty field counts as 0; other text is parsed as a Long, so every handler and summary
     * sees the same count.
     */
    fun getUnits(): Long = if (TextUtils.isEmpty(tv_sms_units.text)) 0 else tv_sms_units.text.toString().toLong()

    // Formatted with a fixed locale so the result always parses back as a float
    fun roundToTwoDecimals(input: Float) = "%.2f".format(Locale.US, input).toFloat()

    override fun showSmsDetails(smsDetails: SmsDetailsModel.SmsDetailsData?) {
        // Storing the details first is what lets hasDetails pass, so the quick-add and clear
        // buttons start working from here.
        this.smsDetails = smsDetails
        tv_sms_left_text.text = getString(R.string.sms_left)
        tv_sms_left.text = smsDetails!!.smsLeft.toString()
        tv_min_sms.text = String.format("+ %d", smsDetails.minimumSMS)
        tv_min_sms_2x.text = String.format("+ %d", smsDetails.minimumSMS * 2)
        tv_min_sms_5x.text = String.format("+ %d", smsDetails.minimumSMS * 5)
        tv_note.text = smsDetails.text
        tv_total_sms.text = "0"
        tv_price.text = "0"
        tv_subtotal_sms.text = "0"
        tv_gst_sms.text = "0"
        tv_sms_units.text = null
        btn_pay.text = getString(R.string.recharge)
        totalText.text = getString(R.string.total_sms)
        // The GST row appears only for a positive tax, and gst_percent receives the tax value as
        // given.
        if (smsDetails.tax!! > 0.0f) {
            llGst.visibility = View.VISIBLE
            gstText.text = getString(R.string.gst_percent, smsDetails.tax)
        } else {
            llGst.visibility = View.GONE
        }
        updateSmsSummary()
    }

    override fun showLiveStreamData(liveStreamData: LiveStreamResponseModel) {
        this.liveStreamData = liveStreamData
        tv_sms_left_text.text = getString(R.string.duration_left)
        tv_sms_left.text = liveStreamData.data?.durationLeft
        tv_min_sms.text = String.format("+ %d", liveStreamData.data?.minimumLive)
        tv_min_sms_2x.text = String.format("+ %d", liveStreamData.data?.minimumLive!! * 2)
        tv_min_sms_5x.text = String.format("+ %d", liveStreamData.data?.minimumLive!! * 4)
        tv_note.text = liveStreamData.data?.text
        tv_total_sms.text = "0"
        tv_price.text = "0"
        tv_subtotal_sms.text = "0"
        tv_gst_sms.text = "0"
        tv_sms_units.text = null
        btn_pay.text = getString(R.string.recharge)
        totalText.text = getString(R.string.total_duration_in_hrs)
        // When tax is null the GST row keeps whatever visibility it already had.
        liveStreamData.data?.tax?.toFloat()?.let {
            llGst.visibility = ViewUtils.visibilityOrGone(it > 0f)
            if (it > 0f) gstText.text = getString(R.string.gst_percent, it)
        }
        updateLiveSummary()
    }
}
