/*
 * Shows a full-screen notice with an action button, a close button and a native ad slot. Set
 * tipListener before the first show, since onCreate runs then and offers the ad slot only once.
 */
package com.melrano.count.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.melrano.count.R

/** After the chat unlock closes unused: the chat count is used up, VIP chats without limit. */
class ArrearsNoticeDialog(context: Context) : Dialog(context, R.style.FullScreenDialog) {

    interface TipListener {
        fun button()
        fun close()
        fun showNativeAdView(nativeAdView: FrameLayout?)
    }

    var tipListener: TipListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_arrears_notice)
        // The action button leaves the dialog open; the listener decides whether to dismiss it.
        findViewById<View>(R.id.button).setOnClickListener { tipListener?.button() }
        findViewById<View>(R.id.close).setOnClickListener { dismiss(); tipListener?.close() }
        tipListener?.showNativeAdView(findViewById(R.id.nativeAdView))
    }
}
