/*
 * Asks the user to stay. Close dismisses and then reports close, while the ad button only notifies
 * the host. Set tipListener before showing so the native ad slot gets filled.
 */
package com.melrano.count.ui.dialog.chat

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.melrano.count.R

/** Asks to stay in the chat: an ad raises intimacy; close reports leaving. */
class RetainDialog(context: Context) : Dialog(context, R.style.FullScreenDialog) {

    interface TipListener {
        fun lookAds()
        fun close()
        fun showNativeAdView(nativeAdView: FrameLayout?)
    }

    var tipListener: TipListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_retain)
        // This does not dismiss; closing the dialog after the ad is left to the listener.
        findViewById<View>(R.id.lookAds).setOnClickListener { tipListener?.lookAds() }
        findViewById<View>(R.id.close).setOnClickListener { dismiss(); tipListener?.close() }
        tipListener?.showNativeAdView(findViewById(R.id.nativeAdView))
    }
}
