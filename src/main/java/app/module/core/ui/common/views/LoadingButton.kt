/*
 * A centred row holding a spinner, an icon and a label. setLoading switches between the spinner
 * and the icon and sets the label.
 */
package app.module.core.ui.common.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.DrawableRes

/** A button that shows a label with an icon, or a spinner with a label while loading. */
class LoadingButton(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val icon = ImageView(context)
    private val progress = ProgressBar(context)
    private val label = TextView(context)

    init {
        gravity = Gravity.CENTER
        // The spinner is 48 by 48 pixels and hidden until loading.
        addView(progress, LayoutParams(48, 48))
        addView(icon)
        addView(label)
        label.setPadding(16, 0, 0, 0)
        progress.visibility = GONE
    }

    val text: CharSequence get() = label.text

    fun setLoading(loading: Boolean, text: String, @DrawableRes iconRes: Int = 0) {
        progress.visibility = if (loading) VISIBLE else GONE
        // The icon shows only when not loading and an icon is given; with 0, the previous image is
        // kept but hidden.
        icon.visibility = if (!loading && iconRes != 0) VISIBLE else GONE
        if (iconRes != 0) icon.setImageResource(iconRes)
        label.text = text
    }
}
