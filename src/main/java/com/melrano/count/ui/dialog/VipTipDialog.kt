/*
 * Shows a full-screen notice with fixed title, message and button text, and passes user actions
 * back through TipListener. Everything is wired in onCreate, so tipListener must be set before the
 * dialog is first shown. Otherwise the button does nothing and the ad container is never offered.
 */
package com.melrano.count.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.melrano.count.R
import com.melrano.count.common.utils.RemoteFontManager

class VipTipDialog(context: Context) : Dialog(context, R.style.FullScreenDialog) {

    interface TipListener {
        fun goVIP()
        fun close()
        fun showNativeAdView(nativeAdView: FrameLayout?)
    }

    var tipListener: TipListener? = null

    var title: TextView? = null
    var content: TextView? = null
    var sure: TextView? = null
    var root_rl: RelativeLayout? = null
    var nativeAdView: FrameLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_tip2)
        root_rl = findViewById(R.id.root_rl)
        sure = findViewById(R.id.sure)
        title = findViewById(R.id.title)
        content = findViewById(R.id.content)
        nativeAdView = findViewById(R.id.nativeAdView)
        init()

    }

    private fun init() {
        title?.text = "温馨提示"
        title?.let { RemoteFontManager.applyFont(it, "source_han_serif_cn_heavy.otf") }
        content?.text = "您的聊天次数已用尽"
        sure?.text = "前往开通VIP"
        // The confirm button only reports goVIP; the dialog stays open.
        sure?.setOnClickListener {
            tipListener?.goVIP()
        }

        // Tapping the full-screen root closes the dialog without calling any listener method.
        root_rl?.setOnClickListener {
            dismiss()
        }
        tipListener?.showNativeAdView(nativeAdView)
    }

}
