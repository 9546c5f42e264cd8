package co.valmera.app.ui.common.utils

import android.util.Patterns
import android.view.View

/** Small checks and view helpers that several screens share. */
object ViewUtils {
    @JvmStatic
    fun visibility(visible: Boolean) = if (visible) View.VISIBLE else View.INVISIBLE

    @JvmStatic
    fun visibilityOrGone(visible: Boolean) = if (visible) View.VISIBLE else View.GONE

    @JvmStatic
    fun hide(view: View) {
        view.visibility = View.GONE
    }

    @JvmStatic
    fun setViewEnabled(view: View, enabled: Boolean) {
        view.isEnabled = enabled
        view.alpha = if (enabled) 1f else 0.5f
    }

    @JvmStatic
    fun isValidString(value: String?) = !value.isNullOrBlank()

    @JvmStatic
    fun isGreaterThan(value: Int, limit: Int) = value > limit

    @JvmStatic
    fun isValidPosition(position: Int) = position >= 0

    @JvmStatic
    fun isMobileNumber(value: String?) = value != null && value.matches(Regex("\\d{10}"))

    @JvmStatic
    fun isValidEmail(value: String) = Patterns.EMAIL_ADDRESS.matcher(value).matches()
}
