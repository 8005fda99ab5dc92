// Stand-in for the cssky splash SDK: its toast helper.
package com.cssky.splash.util

import android.content.Context
import android.widget.Toast

object ToastUtils {
    fun showMessage(context: Context, msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
