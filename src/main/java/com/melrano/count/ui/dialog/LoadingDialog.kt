/*
 * Shows a full-screen loading dialog whose image spins while the dialog is started, with a cancel
 * view that calls cancelClickListener and then dismisses.
 */
package com.melrano.count.ui.dialog

import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView

import com.melrano.count.R

class LoadingDialog(context: Context) : Dialog(context, R.style.FullScreenDialog) {

    private var rotationAnimator: ObjectAnimator? = null
    /**
     * Called only from the cancel view, before dismiss; other dismissals skip it.
     */
    var cancelClickListener: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading)
        val imageView = findViewById<ImageView>(R.id.loading_img)
        // Makes one linear turn per second and repeats forever.
        rotationAnimator = ObjectAnimator.ofFloat(imageView, "rotation", 0f, 360f).apply {
            duration = 1000L
            repeatCount = ObjectAnimator.INFINITE
            interpolator = LinearInterpolator()
        }
        findViewById<View>(R.id.cancel).setOnClickListener {
            cancelClickListener?.invoke()
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        // Starting here and cancelling in onStop keeps the animator running only while the dialog
        // is visible.
        rotationAnimator?.start()
    }

    override fun onStop() {
        super.onStop()
        rotationAnimator?.cancel()
    }

    override fun dismiss() {
        // Cancels right away on dismiss, without waiting for onStop.
        rotationAnimator?.cancel()
        super.dismiss()
    }

}
