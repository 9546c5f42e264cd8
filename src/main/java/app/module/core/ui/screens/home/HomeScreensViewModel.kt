/*
 * Loads the home tabs through the API and spreads the response over LiveData for the screen to
 * observe. refreshData posts loading, then either success with the category flag and any deeplink,
 * or the error. checkBatchCode hands a count request, turned into a string, to the base run
 * helper.
 */
package app.module.core.ui.screens.home

import androidx.lifecycle.MutableLiveData
import app.module.core.data.DataManager
import app.module.core.data.DataManager.Companion.onMain
import app.module.core.ui.base.BaseViewModel
import app.module.core.ui.base.Resource
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.tabs.BottomTabsResponse

/** The home screen's tabs from the backend, and what comes with them: category prompt, deeplink, batch counts. */
class HomeScreensViewModel(val dataManager: DataManager) : BaseViewModel() {
    val bottomTabsLiveData = MutableLiveData<Resource<BottomTabsResponse>>()
    val batchCountLiveData = MutableLiveData<Resource<String>>()
    val categoryLiveData = MutableLiveData<Boolean>()
    val hashLiveData = MutableLiveData<String>()
    val deeplinkLiveData = MutableLiveData<DeeplinkModel>()

    val user get() = dataManager.user

    fun refreshData() {
        bottomTabsLiveData.value = Resource.loading()
        disposables.add(dataManager.api.getHomeTabs().onMain().subscribe({
            bottomTabsLiveData.value = Resource.success(it)
            // Null when the response carries no data.
            categoryLiveData.value = it.data?.showCategory
            // Posted only when present, so otherwise the LiveData keeps any earlier deeplink.
            it.data?.deeplink?.let { link -> deeplinkLiveData.value = link }
        }, { bottomTabsLiveData.value = Resource.error(it) }))
    }

    /** Counts the signed-in parent's batches with the code. */
    fun checkBatchCode(batchCode: String?) = run(dataManager.api.countBatches(batchCode).map { it.toString() }, batchCountLiveData)
}
