/*
 * Callbacks a recharge presenter drives: details for SMS and live streams, a success call after
 * each kind of recharge, and loading and error display.
 */
package co.valmera.app.ui.tutor.smsrecharge

import co.valmera.app.data.model.liveClasses.LiveStreamResponseModel
import co.valmera.app.data.model.sms.SmsDetailsModel

/** What the recharge presenter shows on its screen. */
interface MvpView {
    /**
     * The details may arrive as null.
     */
    fun showSmsDetails(smsDetails: SmsDetailsModel.SmsDetailsData?)
    fun showLiveStreamData(liveStreamData: LiveStreamResponseModel)
    fun onSmsRechargeSuccess()
    fun onLiveRechargeSuccess()
    fun showError(message: String?)
    fun showLoading()
    fun hideLoading()
}
