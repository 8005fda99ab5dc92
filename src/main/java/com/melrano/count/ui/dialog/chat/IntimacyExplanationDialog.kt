/*
 * Explains intimacy with the current value filled into the text, and hands the ad and VIP buttons
 * to the host after the dialog closes itself.
 */
package com.melrano.count.ui.dialog.chat

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.melrano.count.R

/** What intimacy is, at [intimacy] now: raise it by an ad, or faster as a VIP. */
class IntimacyExplanationDialog(context: Context, private val intimacy: Int) : Dialog(context, R.style.FullScreenDialog) {

    /**
     * These are host callbacks; tipListener must be set before the first show(), because onCreate
     * reads it to fill the native ad slot.
     */
    interface TipListener {
        fun lookAds()
        fun openVIP()
        fun showNativeAdView(nativeAdView: FrameLayout?)
    }

    var tipListener: TipListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_intimacy_explanation)
        findViewById<TextView>(R.id.content).text = "当前亲密度 $intimacy。每次聊天都会让你们更亲近，亲密度越高，TA越懂你。"
        // Each action dismisses first and then calls the listener, so the host acts with the
        // dialog already gone; with no listener set, the taps only close it.
        findViewById<View>(R.id.lookAds).setOnClickListener { dismiss(); tipListener?.lookAds() }
        findViewById<View>(R.id.openVip).setOnClickListener { dismiss(); tipListener?.openVIP() }
        findViewById<View>(R.id.close).setOnClickListener { dismiss() }
        tipListener?.showNativeAdView(findViewById(R.id.nativeAdView))
    }
}
