package com.melrano.count.common.utils

import android.os.Looper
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
}
