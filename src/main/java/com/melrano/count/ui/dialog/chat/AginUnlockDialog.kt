/*
 * Shows num inside a fixed message in a full-screen dialog that offers to watch an ad. The
 * listener receives ad clicks, the native-ad container and a close notice. The listener is read in
 * onCreate, so it must be set before show.
 */
package com.melrano.count.ui.dialog.chat

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.melrano.count.R

class AginUnlockDialog(context: Context, var num: String) : Dialog(context, R.style.FullScreenDialog) {

    interface TipListener {
        fun lookAds()
        fun showNativeAdView(nativeAdView: FrameLayout?)
        fun close()
    }

    var tipListener: TipListener? = null

    var content: TextView? = null
    var sure: LinearLayout? = null
    var back: ImageView? = null
    var nativeAdView: FrameLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_agin_unlock)
        content = findViewById(R.id.content)
        sure = findViewById(R.id.sure)
        back = findViewById(R.id.back)
        nativeAdView = findViewById(R.id.nativeAdView)
        init()

    }

    private fun init() {
        // num is inserted verbatim, so any formatting must already be in the string.
        content?.text = "获得" + num + "亲密度，关系又进了一步"
        sure?.setOnClickListener {
            // Asking for the ad does not close the dialog.
            tipListener?.lookAds()
        }
        back?.setOnClickListener {
            dismiss()
        }
        tipListener?.showNativeAdView(nativeAdView)
    }

    /**
     * Every dismiss reports close after the window is gone, including the one from the back
     * button, and repeated calls report it again.
     */
    override fun dismiss() {
        super.dismiss()
        tipListener?.close()
    }

}
