package app.popup

/** Toast popup with a text and a dismiss callback. */
interface ToastView {
    fun setText(text: String)
    /**
     * Register the dismiss callback before show so that no dismissal is missed.
     */
    fun setOnDismiss(onDismiss: () -> Unit)
    fun show()
}
