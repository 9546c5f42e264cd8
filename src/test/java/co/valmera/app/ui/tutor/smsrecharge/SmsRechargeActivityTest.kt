/*
 * Robolectric tests of the SMS and live-class recharge screen. Each test signs a user in on
 * TestBackend's server and opens the screen, then checks its labels, its toasts and the payment
 * intent it starts. Before payment the tests cover the quick-add totals with GST, the minimum
 * check and the amount in paise. The paid tests then start the online pay screen with the captured
 * intent and pass its result back to the recharge screen, checking the balance stored on the
 * server.
 */
package co.valmera.app.ui.tutor.smsrecharge

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import co.valmera.app.TestBackend
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import co.valmera.jrf.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import payment.PaymentGateway

@RunWith(RobolectricTestRunner::class)
class SmsRechargeActivityTest {

    /**
     * Puts the gateway back to answering unpaid, so a test that sets it to paid does not carry
     * over into the next one.
     */
    @After
    fun unpaid() = PaymentGateway.answerPaid(false)

    /**
     * User "u1" has the recharge permission and "u2" does not (see
     * withoutPermissionTheScreenEnds); live picks the live-class recharge instead of SMS.
     */
    private fun open(live: Boolean = false, user: String = "u1"): Activity {
        TestBackend.signIn(user)
        val activity = Robolectric.buildActivity(SmsRechargeActivity::class.java,
            Intent().putExtra("live", live)).setup().get()
        // The screen loads asynchronously, so the test waits for one of three outcomes: the
        // balance label is filled, the screen finishes, or a toast appears (the no-permission
        // path).
        TestBackend.waitUntil { activity.isFinishing || text(activity, R.id.tv_sms_left).isNotEmpty() || ShadowToast.shownToastCount() > 0 }
        return activity
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun click(activity: Activity, vararg ids: Int) = ids.forEach { activity.findViewById<View>(it).performClick() }

    /**
     * Robolectric's nextStartedActivity removes the intent it returns, so each call yields a newly
     * started activity.
     */
    private fun paymentIntent(activity: Activity) = shadowOf(activity).nextStartedActivity

    @Test
    fun smsQuickAddsTotalsAndClear() {
        val activity = open()
        assertEquals("250", text(activity, R.id.tv_sms_left))
        assertEquals("+ 500", text(activity, R.id.tv_min_sms_5x))
        // A single quick add is 100 SMS (5x shows "+ 500"), so 100 + 200 + 500 gives 800; at ₹ 0.2
        // each that is 160.0, and 18% GST on it is 28.8.
        click(activity, R.id.tv_min_sms, R.id.tv_min_sms_2x, R.id.tv_min_sms_5x)
        assertEquals("800", text(activity, R.id.tv_total_sms))
        assertEquals("₹ 160.0", text(activity, R.id.tv_subtotal_sms))
        assertEquals("₹ 28.8", text(activity, R.id.tv_gst_sms))
        assertEquals("GST (18.0%)", text(activity, R.id.gstText))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.llGst).visibility)
        click(activity, R.id.tv_clear)
        assertEquals("0", text(activity, R.id.tv_total_sms))
    }

    @Test
    fun fractionsOfARupeeAreShownAsCharged() {
        TestBackend.server.find("sms", "101").apply {
            // 25 SMS at 18 paise each is 450 paise, and 12% tax adds 54, so the total is 504
            // paise, shown as ₹ 5.04 and sent as 504.
            addProperty("minimumSMS", 25); addProperty("perSmsCost", 18); addProperty("tax", 12.0)
        }
        val activity = open()
        click(activity, R.id.tv_min_sms)
        assertEquals("Recharge for ₹ 5.04", text(activity, R.id.btn_pay))
        click(activity, R.id.btn_pay)
        assertEquals(504L, paymentIntent(activity).getLongExtra("PARAM_AMOUNT", 0))
    }

    @Test
    fun withoutDetailsQuickAddAndClearDoNothing() {
        // The server looks up the SMS row by the tutor's id, so renaming the row's id leaves
        // sms/details with no row (404) and the screen has no details.
        TestBackend.server.find("sms", "101").addProperty("id", "none")
        val activity = open()
        click(activity, R.id.tv_min_sms, R.id.tv_min_sms_2x, R.id.tv_min_sms_5x, R.id.tv_clear)
        assertEquals("", text(activity, R.id.tv_sms_units))
    }

    @Test
    fun withoutPermissionTheScreenEnds() {
        val activity = open(user = "u2")
        assertEquals("You do not have permission to do this", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun liveMinimumCountsNegativeCreditsAndPaysInPaise() {
        val activity = open(live = true)
        assertEquals("3 hrs", text(activity, R.id.tv_sms_left))
        assertEquals("+ 8", text(activity, R.id.tv_min_sms_5x))
        click(activity, R.id.btn_pay)
        assertEquals("Please select a value more than zero", ShadowToast.getTextOfLatestToast())
        // One quick add is below the minimum of 3, so paying is refused; the second add brings the
        // count to 4 units, which are charged 23600 paise.
        click(activity, R.id.tv_min_sms, R.id.btn_pay)
        assertEquals("Minimum recharge should be of 3", ShadowToast.getTextOfLatestToast())
        click(activity, R.id.tv_min_sms, R.id.btn_pay)
        val pay = paymentIntent(activity)
        assertEquals(23600L, pay.getLongExtra("PARAM_AMOUNT", 0))
        assertEquals("4", pay.getStringExtra("PARAM_ID"))
        assertEquals("Live Recharge", pay.getStringExtra("PARAM_ID_LABEL"))
    }

    @Test
    fun paidSmsRechargeGrowsTheBalance() {
        val activity = open()
        val before = TestBackend.server.find("sms", "101").get("smsLeft").asLong
        // One quick add of 100 SMS costs 2000 paise plus 18% GST, 2360 in all; after a paid result
        // the server's recharge adds the 100 units to smsLeft.
        click(activity, R.id.tv_min_sms, R.id.btn_pay)
        val pay = paymentIntent(activity)
        assertEquals(2360L, pay.getLongExtra("PARAM_AMOUNT", 0))
        PaymentGateway.answerPaid(true)
        val payScreen = Robolectric.buildActivity(CommonOnlinePayActivity::class.java, pay).setup().get()
        click(payScreen, R.id.btnPay)
        val result = shadowOf(payScreen)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // receiveResult delivers the pay screen's result to the recharge screen as if it came back
        // from the started payment activity.
        shadowOf(activity).receiveResult(pay, result.resultCode, result.resultIntent)
        TestBackend.waitUntil { activity.isFinishing }
        assertEquals("SMS recharge successful", ShadowToast.getTextOfLatestToast())
        assertEquals(before + 100, TestBackend.server.find("sms", "101").get("smsLeft").asLong)
    }

    @Test
    fun unpaidOrUnidentifiedPaymentsRechargeNothing() {
        val activity = open()
        click(activity, R.id.tv_min_sms, R.id.btn_pay)
        val pay = paymentIntent(activity)
        val payScreen = Robolectric.buildActivity(CommonOnlinePayActivity::class.java, pay).setup().get()
        click(payScreen, R.id.btnPay)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payScreen).resultCode)
        // A RESULT_OK whose intent carries only an amount and no transaction id makes the recharge
        // fail, because the server's recharge rejects a body without transactionId.
        shadowOf(activity).receiveResult(pay, Activity.RESULT_OK, Intent().putExtra("PARAM_AMOUNT", 2360L))
        assertEquals("Something went wrong, please try again", ShadowToast.getTextOfLatestToast())
        assertEquals(false, activity.isFinishing)
    }
}
