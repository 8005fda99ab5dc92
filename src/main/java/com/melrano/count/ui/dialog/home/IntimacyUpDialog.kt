/*
 * Full-screen dialog that hands its nativeAdView container to the listener to fill, and reports
 * close whenever it is dismissed, including through back.
 */
package com.melrano.count.ui.dialog.home

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import com.melrano.count.R

class IntimacyUpDialog(context: Context) : Dialog(context, R.style.FullScreenDialog) {
    private var back: ImageView? = null
    var nativeAdView: FrameLayout? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_intimacy_up)
        nativeAdView = findViewById(R.id.nativeAdView)
        back = findViewById(R.id.back)
        init()
    }
    private fun init() {
        // Runs once inside onCreate, so tipListener must be assigned before the dialog is first
        // shown, or the container is never handed over.
        tipListener?.showNativeAdView(nativeAdView)
        back?.setOnClickListener { dismiss() }
    }
    interface TipListener {
        fun sure()
        fun close()
        fun showNativeAdView(nativeAdView: FrameLayout?)
    }
    override fun dismiss() {
        super.dismiss()
        tipListener?.close()
    }
    var tipListener: TipListener? = null
}
