/*
 * Links a view to four backend calls: two read the SMS and live-class balances, and two post a
 * RechargeRequest. All four go through the private call helper. That helper shows the loader,
 * subscribes to the request after onMain, hides the loader on success or error, and then hands the
 * view either the result or the ApiError message. The view is held only between onAttach and
 * onDetach.
 */
package co.valmera.app.ui.tutor.smsrecharge

import app.module.core.data.DataManager
import app.module.core.data.DataManager.Companion.onMain
import app.module.core.data.RechargeRequest
import app.module.core.ui.base.ApiError
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/** Reads the tutor's SMS and live-class balances from the backend and recharges them. */
class SmsRechargePresenter<V : MvpView> @Inject constructor(private val dataManager: DataManager) : MvpPresenter<V> {

    private var view: V? = null
    private val disposables = CompositeDisposable()

    override fun onAttach(view: V) {
        this.view = view
    }

    override fun onDetach() {
        // clear disposes every pending request but keeps the container open for later adds, so the
        // presenter can be attached again.
        disposables.clear()
        view = null
    }

    /**
     * Both must hold: a tutor whose permissions lack the recharge entry gets false.
     */
    override fun hasPermission() = dataManager.isTutor && dataManager.permissions.contains(PERMISSION_RECHARGE)

    override fun fetchSmsDetails() = call(dataManager.api.getSmsDetails()) { view?.showSmsDetails(it.data) }

    override fun fetchLiveStreamDetails() = call(dataManager.api.getLiveStreamDetails()) { view?.showLiveStreamData(it) }

    override fun rechargeSms(transactionId: String, amount: Long, units: Long) =
        call(dataManager.api.rechargeSms(RechargeRequest(transactionId, amount, units))) { view?.onSmsRechargeSuccess() }

    override fun rechargeLiveStream(transactionId: String, amount: Long, units: Long) =
        call(dataManager.api.rechargeLiveStream(RechargeRequest(transactionId, amount, units))) { view?.onLiveRechargeSuccess() }

    private fun <T : Any> call(request: Single<T>, onSuccess: (T) -> Unit) {
        view?.showLoading()
        disposables.add(request.onMain().subscribe({
            view?.hideLoading()
            onSuccess(it)
        }, {
            view?.hideLoading()
            view?.showError(ApiError.from(it).message)
        }))
    }

    companion object {
        const val PERMISSION_RECHARGE = "recharge"
    }
}
