/*
 * A DialogFragment asking for one line of text; the title, button labels, hint, prefilled text and
 * cancelable flag come from the arguments newInstance sets. Its buttons are rewired after the
 * dialog is shown so that neither closes it by itself. The listener gets the text and decides when
 * to dismiss.
 */
package app.module.core.ui.common.utils.dialogs

import android.app.AlertDialog
import android.os.Bundle
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import app.module.core.ui.common.utils.listeners.TextInputListener

/** Asks for a line of text, prefilled; the listener decides when it closes. */
class TextInputDialog : DialogFragment() {
    private var listener: TextInputListener? = null
    /**
     * Set only in onCreateDialog, so a setInputText call before the dialog is created changes
     * nothing.
     */
    private var input: EditText? = null

    fun setListener(listener: TextInputListener) {
        this.listener = listener
    }

    fun setInputText(text: String) {
        input?.setText(text)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        val args = requireArguments()
        isCancelable = args.getBoolean(CANCELABLE)
        val field = EditText(requireContext()).apply {
            hint = args.getString(HINT)
            setText(args.getString(TEXT))
            // A fixed id lets the field keep its typed text when the dialog is rebuilt.
            id = android.R.id.input
        }
        input = field
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(args.getString(TITLE))
            .setView(field)
            .setNegativeButton(args.getString(NEGATIVE), null)
            .setPositiveButton(args.getString(POSITIVE), null)
            .create()
        // getButton returns the buttons only once the dialog is shown, and replacing their click
        // listeners keeps AlertDialog from dismissing on a tap.
        dialog.setOnShowListener {
            // The positive text is trimmed, e.g. "  Notes " gives "Notes"; the negative text is
            // passed as typed.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { listener?.onPositiveClick(field.text.toString().trim()) }
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener { listener?.onNegativeClick(field.text.toString()) }
        }
        return dialog
    }

    companion object {
        const val TAG = "TextInputDialog"
        private const val TITLE = "title"
        private const val NEGATIVE = "negative"
        private const val POSITIVE = "positive"
        private const val HINT = "hint"
        private const val CANCELABLE = "cancelable"
        private const val TEXT = "text"

        fun newInstance(title: String, negative: String, positive: String, hint: String, cancelable: Boolean, text: String) =
            TextInputDialog().apply {
                arguments = Bundle().apply {
                    putString(TITLE, title)
                    putString(NEGATIVE, negative)
                    putString(POSITIVE, positive)
                    putString(HINT, hint)
                    putBoolean(CANCELABLE, cancelable)
                    putString(TEXT, text)
                }
            }
    }
}
