/*
 * Shows a full-screen notice with a recharge button, a close button and a native ad slot. The
 * recharge button leaves through super.dismiss, so no close is reported. The close button and any
 * other dismiss go through the override and report close. setTipListener must run before the first
 * show, since onCreate hands out the ad slot.
 */
package com.melrano.count.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.melrano.count.R
import com.melrano.count.common.utils.FontManager

/**
 * 心动币不足弹窗：去充值或关闭，底部可放信息流广告。
 */
class InsufficientAmountDialog(context: Context) : Dialog(context, R.style.FullScreenDialog) {

    private var tipListener: TipListener? = null

    interface TipListener {
        fun button()
        fun close()
        fun showNativeAdView(nativeAdView: FrameLayout?)
    }

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_insufficient_amount)
        // Runs after setContentView, so the inflated views are already under the decor view.
        FontManager.applyFontByTag(window?.decorView)
        // 去充值：先关掉本弹窗（不算关闭），再交给调用方打开购买弹窗
        findViewById<TextView>(R.id.button).setOnClickListener {
            super.dismiss()
            tipListener?.button()
        }
        findViewById<ImageView>(R.id.close).setOnClickListener { dismiss() }
        tipListener?.showNativeAdView(findViewById<FrameLayout>(R.id.nativeAdView))
    }

    override fun dismiss() {
        super.dismiss()
        tipListener?.close()
    }
}
