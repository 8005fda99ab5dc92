/*
 * Builds its texts in onCreate from type, so they are fixed once the dialog first shows. Each of
 * the three buttons dismisses the dialog first, then calls its own listener method. The ad slot
 * goes to the listener once, at creation.
 */
package com.melrano.count.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import com.melrano.count.R

/**
 * The free chat count is used up: [type] 0 offers an ad to chat on, 1 the VIP page; both offer coins.
 * Set tipListener before show().
 */
class ChatUnlockDialog(context: Context, private val type: Int) : Dialog(context, R.style.FullScreenDialog) {

    interface TipListener {
        fun button1()
        fun button2()
        fun close()
        fun showNativeAdView(nativeAdView: FrameLayout?)
    }

    var tipListener: TipListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_chat_unlock)
        findViewById<TextView>(R.id.title).text = "免费聊天次数已用完"
        // Any type other than 0 takes the VIP wording, not only 1.
        findViewById<TextView>(R.id.content).text = if (type == 0) "看一段视频即可继续聊天" else "开通VIP，聊天不限次数"
        findViewById<TextView>(R.id.button1).apply {
            text = if (type == 0) "看视频继续聊" else "开通VIP"
            // Dismiss comes first, so the dialog is already gone when the listener runs.
            setOnClickListener { dismiss(); tipListener?.button1() }
        }
        findViewById<TextView>(R.id.button2).apply {
            text = "心动币购买"
            setOnClickListener { dismiss(); tipListener?.button2() }
        }
        findViewById<android.view.View>(R.id.close).setOnClickListener { dismiss(); tipListener?.close() }
        tipListener?.showNativeAdView(findViewById(R.id.nativeAdView))
    }
}
