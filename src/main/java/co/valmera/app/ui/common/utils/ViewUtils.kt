/*
 * A stateless singleton of helpers whose JvmStatic methods Java callers can use as plain statics.
 * It maps booleans to view visibility, dims disabled views and holds small checks for strings,
 * flags, positions, numbers and email addresses.
 */
package co.valmera.app.ui.common.utils

import android.content.Context
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Small checks and view helpers that several screens share. */
object ViewUtils {
    @JvmStatic
    fun visibility(visible: Boolean) = if (visible) View.VISIBLE else View.INVISIBLE

    @JvmStatic
    fun visibilityOrGone(visible: Boolean) = if (visible) View.VISIBLE else View.GONE

    /** Hides the soft keyboard from the view's window. */
    @JvmStatic
    fun hide(view: View) {
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun setViewEnabled(view: View, enabled: Boolean) {
        view.isEnabled = enabled
        // A disabled view is drawn at half opacity.
        view.alpha = if (enabled) 1f else 0.5f
    }

    @JvmStatic
    fun isValidString(value: String?) = !value.isNullOrBlank()

    @JvmStatic
    fun isFlagSet(flag: Int) = flag == 1

    @JvmStatic
    fun isValidPosition(position: Int?) = position != null && position >= 0

    @JvmStatic
    fun isGreaterThan(value: Int, limit: Int) = value > limit


    @JvmStatic
    fun isMobileNumber(value: String?) = value != null && value.matches(Regex("\\d{10}"))

    @JvmStatic
    fun isValidEmail(value: String) = Patterns.EMAIL_ADDRESS.matcher(value).matches()
}
