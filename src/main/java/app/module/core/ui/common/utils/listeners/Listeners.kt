package app.module.core.ui.common.utils.listeners

/** Hears a ConfirmationDialog's answer. */
interface ConfirmListener {
    fun onConfirm()
    fun onCancel()
}

/** Hears a TextInputDialog's buttons, with the typed text. */
interface TextInputListener {
    fun onPositiveClick(value: String)
    fun onNegativeClick(value: String)
}
