package com.melrano.count.common.utils

import android.os.Looper
import android.view.Window
import android.widget.Toast
import com.melrano.count.App

/** Short toasts on the application context, from any thread. */
object ToastUtil {
    fun showMessage(msg: String) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(App.getInstance(), msg, Toast.LENGTH_SHORT).show()
        } else {
            mainHandler.post { showMessage(msg) }
        }
    }

    /** The same toast, asked for by a dialog with its [window]; a toast shows above it anyway. */
    fun showMessage(msg: String, @Suppress("UNUSED_PARAMETER") window: Window?) = showMessage(msg)
}
