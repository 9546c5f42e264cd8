package app.module.core.ui.base

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import app.module.core.data.DataManager
import app.module.core.di.AppComponent
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.base.BaseActivity

/** Every page's base: injection, the view-model factory, and what its activity shows for it. */
abstract class BaseFragment : Fragment() {

    val fragmentComponent: AppComponent get() = (requireActivity().application as ValmeraApplication).component
    val vmFactory: ViewModelFactory get() = (requireActivity().application as ValmeraApplication).vmFactory
    val dataManager: DataManager get() = fragmentComponent.dataManager()

    private val base get() = activity as? BaseActivity

    fun showToast(message: String?) {
        base?.showToast(message)
    }

    fun showToast(@StringRes message: Int) {
        base?.showToast(message)
    }

    fun showMessage(@StringRes message: Int) {
        base?.showMessage(message)
    }

    fun showErrorMessage(message: String?) {
        base?.showErrorMessage(message)
    }

    open fun showLoading() {
        base?.showLoading()
    }

    open fun hideLoading() {
        base?.hideLoading()
    }

    open fun hideKeyboard() {
        base?.hideKeyboard()
    }

    fun isNetworkConnected() = base?.isNetworkConnected() ?: false
}
