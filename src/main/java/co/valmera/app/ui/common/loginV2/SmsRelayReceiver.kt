package co.valmera.app.ui.common.loginV2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.auth.api.phone.SmsRetriever

/**
 * Takes the SMS that SmsRetriever found for the app and hands its 4-digit code on to the OTP page
 * as the local broadcast INTENT_FILTER_SMS with PARAM_SMS (without it when no code was found).
 */
class SmsRelayReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != SmsRetriever.SMS_RETRIEVED_ACTION) return
        val message = intent.extras?.getString(SmsRetriever.EXTRA_SMS_MESSAGE)
        val relay = Intent("INTENT_FILTER_SMS")
        message?.let { Regex("\\b\\d{4}\\b").find(it) }?.let { relay.putExtra("PARAM_SMS", it.value) }
        LocalBroadcastManager.getInstance(context).sendBroadcast(relay)
    }
}
