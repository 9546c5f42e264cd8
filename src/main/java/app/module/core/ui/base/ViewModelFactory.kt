package app.module.core.ui.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.module.core.data.DataManager
import javax.inject.Inject
import javax.inject.Singleton

/** Builds each view model from its constructor that takes the DataManager. */
@Singleton
class ViewModelFactory @Inject constructor(private val dataManager: DataManager) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        modelClass.getConstructor(DataManager::class.java).newInstance(dataManager)
}
