package co.valmera.app.ui.base

import android.app.ProgressDialog
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import app.module.core.data.DataManager
import app.module.core.di.AppComponent
import app.module.core.ui.base.ViewModelFactory
import co.valmera.app.ValmeraApplication
import co.valmera.jrf.R

/**
 * Every screen's base: injection, the view-model factory, toasts, messages, loading and keyboard.
 */
abstract class BaseActivity : AppCompatActivity() {

    private var progress: ProgressDialog? = null

    /** The screen's view-model state that this base shows, or null. */
    abstract fun getActivityState(): ActivityState?

    val activityComponent: AppComponent get() = (application as ValmeraApplication).component
    val vmFactory: ViewModelFactory get() = (application as ValmeraApplication).vmFactory
    val dataManager: DataManager get() = activityComponent.dataManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getActivityState()?.let { state ->
            state.loading.observe(this) { if (it) showLoading() else hideLoading() }
            state.message.observe(this) { showToast(it) }
        }
    }

    fun showToast(message: String?) {
        if (!message.isNullOrEmpty()) Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    fun showToast(@StringRes message: Int) = showToast(getString(message))

    fun showMessage(message: String?) = showToast(message)

    fun showMessage(@StringRes message: Int) = showToast(message)

    fun showError(message: String?) = showToast(message ?: getString(R.string.error_occured))

    fun showErrorRes(@StringRes message: Int) = showToast(message)

    fun showErrorMessage(message: String?) = showError(message)

    open fun showLoading() {
        if (progress?.isShowing != true) progress = ProgressDialog.show(this, null, getString(R.string.loading))
    }

    open fun hideLoading() {
        progress?.dismiss()
        progress = null
    }

    open fun hideKeyboard() {
        val view = currentFocus ?: return
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun isNetworkConnected(): Boolean =
        (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

    override fun onDestroy() {
        hideLoading()
        super.onDestroy()
    }
}
