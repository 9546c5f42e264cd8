/*
 * A DialogFragment whose texts travel in its arguments, set by newInstance, while the listener is
 * set separately through setListener. onCreateDialog reads the arguments into an AlertDialog with
 * a cancel and a confirm button.
 */
package app.module.core.ui.common.utils.dialogs

import android.app.AlertDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import app.module.core.ui.common.utils.listeners.ConfirmListener

/** Asks to confirm (a title and an optional message) with a cancel and a confirm button. */
class ConfirmationDialog : DialogFragment() {
    private var listener: ConfirmListener? = null

    fun setListener(listener: ConfirmListener) {
        this.listener = listener
    }

    /**
     * Either button closes the dialog after calling the listener; with no listener set, a tap only
     * closes it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?) = requireArguments().let { args ->
        AlertDialog.Builder(requireContext())
            .setTitle(args.getString(TITLE))
            .setMessage(args.getString(MESSAGE))
            .setNegativeButton(args.getString(CANCEL)) { _, _ -> listener?.onCancel() }
            .setPositiveButton(args.getString(CONFIRM)) { _, _ -> listener?.onConfirm() }
            .create()
    }

    companion object {
        /**
         * The tag callers can show the dialog under and find it by.
         */
        const val TAG = "ConfirmationDialog"
        private const val CANCEL = "cancel"
        private const val CONFIRM = "confirm"
        private const val TITLE = "title"
        private const val MESSAGE = "message"

        fun newInstance(cancel: String, confirm: String, title: String, message: String?) = ConfirmationDialog().apply {
            arguments = Bundle().apply {
                putString(CANCEL, cancel)
                putString(CONFIRM, confirm)
                putString(TITLE, title)
                putString(MESSAGE, message)
            }
        }
    }
}
