/*
 * Contract for the recharge presenter, generic over MvpView: attach or detach a view, check
 * permission, fetch SMS and live-stream details, and record each recharge with its transaction id,
 * amount and units.
 */
package co.valmera.app.ui.tutor.smsrecharge

/** The recharge screen's presenter. */
interface MvpPresenter<V : MvpView> {
    fun onAttach(view: V)
    fun onDetach()
    fun hasPermission(): Boolean
    fun fetchSmsDetails()
    fun fetchLiveStreamDetails()
    fun rechargeSms(transactionId: String, amount: Long, units: Long)
    fun rechargeLiveStream(transactionId: String, amount: Long, units: Long)
}
