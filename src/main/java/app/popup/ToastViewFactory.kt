package app.popup

import android.content.Context

/** Factory to create a ToastView for the given context. */
interface ToastViewFactory {
    /**
     * Each call is given the context the toast will be shown in.
     */
    fun createToast(context: Context): ToastView
}
