package co.valmera.app.ui.common.utils

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import co.valmera.app.ui.base.ActivityState
import co.valmera.app.ui.base.BaseActivity
import co.valmera.jrf.R
import payment.PaymentGateway
import java.util.Locale

/**
 * The app's payment screen: shows what is paid for (PARAM_ID_LABEL, PARAM_ID units, PARAM_AMOUNT
 * in paise) and hands the payment to the gateway. Paid, it returns RESULT_OK with
 * PARAM_RAZORPAY_ID and PARAM_AMOUNT; unpaid, it says so and returns RESULT_CANCELED.
 */
class CommonOnlinePayActivity : BaseActivity() {

    override fun getActivityState(): ActivityState? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_online_pay)
        val amount = intent.getLongExtra("PARAM_AMOUNT", 0)
        val label = intent.getStringExtra("PARAM_ID_LABEL")
        findViewById<TextView>(R.id.tvPayFor).text = getString(R.string.pay_for, label, intent.getStringExtra("PARAM_ID"))
        findViewById<TextView>(R.id.tvPayAmount).text =
            getString(R.string.rupee_symbol) + " " + String.format(Locale.US, "%.2f", amount / 100.0)
        findViewById<Button>(R.id.btnPay).setOnClickListener {
            val transactionId = PaymentGateway.pay(amount, label)
            if (transactionId == null) {
                showToast(R.string.payment_not_completed)
                setResult(Activity.RESULT_CANCELED)
            } else {
                setResult(Activity.RESULT_OK, Intent().putExtra("PARAM_RAZORPAY_ID", transactionId).putExtra("PARAM_AMOUNT", amount))
            }
            finish()
        }
    }
}
