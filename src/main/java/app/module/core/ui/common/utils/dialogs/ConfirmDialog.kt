/*
 * A plain Dialog filled from the dialog_confirm layout with the constructor's icon and texts in
 * onCreate. Each button closes the dialog before calling the listener with the dialog's mode, so
 * one listener can tell several dialogs apart. The nested Listener lets callers implement positive
 * and negative methods instead of action and dismiss.
 */
package app.module.core.ui.common.utils.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import co.valmera.jrf.R

/**
 * A dialog with an icon, a title, a message, an action button and (when [showDismiss]) a dismiss
 * button; the listener hears which was tapped, with the dialog's [mode].
 */
class ConfirmDialog(
    context: Context,
    private val mode: Int,
    @DrawableRes private val icon: Int,
    private val title: String,
    private val message: String,
    private val action: String,
    private val listener: OnConfirmListener,
    cancelable: Boolean,
    private val dismiss: String,
    private val showDismiss: Boolean
) : Dialog(context) {

    interface OnConfirmListener {
        fun onDismissClick(mode: Int)
        fun onActionClick(mode: Int)
    }

    /** The same listener with the positive / negative names. */
    abstract class Listener : OnConfirmListener {
        /**
         * The parameter receives the dialog's mode, not a button id.
         */
        abstract fun onPositiveClick(action: Int)
        abstract fun onNegativeClick(action: Int)
        override fun onActionClick(mode: Int) = onPositiveClick(mode)
        override fun onDismissClick(mode: Int) = onNegativeClick(mode)
    }

    init {
        // This governs back press and outside taps; such a cancel calls neither listener method
        // here.
        setCancelable(cancelable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_confirm)
        findViewById<ImageView>(R.id.ivIcon).setImageResource(icon)
        findViewById<TextView>(R.id.tvTitle).text = title
        findViewById<TextView>(R.id.tvMessage).text = message
        findViewById<Button>(R.id.btnAction).let {
            it.text = action
            // dismiss() here is Dialog's method; the dismiss property without parentheses is the
            // button's label.
            it.setOnClickListener { dismiss(); listener.onActionClick(mode) }
        }
        findViewById<Button>(R.id.btnDismiss).let {
            it.text = dismiss
            // When hidden, the button is gone and takes no space in the layout.
            it.visibility = if (showDismiss) View.VISIBLE else View.GONE
            it.setOnClickListener { dismiss(); listener.onDismissClick(mode) }
        }
    }
}
