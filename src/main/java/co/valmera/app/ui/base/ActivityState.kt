package co.valmera.app.ui.base

import androidx.lifecycle.MutableLiveData

/** What a screen's view model tells its activity to show: loading, and messages. */
class ActivityState {
    val loading = MutableLiveData<Boolean>()
    val message = MutableLiveData<String>()
}
