/*
 * The ad button only asks the host to play an ad of type 0; progress comes back when the host
 * calls addCount, so the count lives here and the ad flow lives in the host.
 */
package com.melrano.count.ui.dialog.chat

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.melrano.count.R

/**
 * Offers VIP, or a trial earned by [need] ads of one kind ([addCount] counts one, by type); the
 * trial goes to tipListener.complete once they are watched.
 */
class OpenVipDialog(context: Context, private val need: Int) : Dialog(context, R.style.FullScreenDialog) {

    interface TipListener {
        fun lookAds(type: Int)
        fun openVip()
        fun complete(type: Int)
        fun close()
        fun showNativeAdView(nativeAdView: FrameLayout?)
    }

    var tipListener: TipListener? = null
    /**
     * Watched ads per type. It is never reset, so calls after reaching need keep counting and call
     * complete again.
     */
    private val counts = HashMap<Int, Int>()
    /**
     * Null until onCreate, so an addCount before the first show still counts but changes no label.
     */
    private var progress: TextView? = null

    fun addCount(type: Int) {
        val n = (counts[type] ?: 0) + 1
        counts[type] = n
        // The label shows n out of need, e.g. 2/3 after the second ad when need is 3.
        progress?.text = "看视频体验会员畅聊（$n/$need）"
        if (n >= need) {
            dismiss()
            tipListener?.complete(type)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_open_vip)
        progress = findViewById<TextView>(R.id.lookAds).apply {
            text = "看视频体验会员畅聊（0/$need）"
            setOnClickListener { tipListener?.lookAds(0) }
        }
        findViewById<View>(R.id.openVip).setOnClickListener { dismiss(); tipListener?.openVip() }
        findViewById<View>(R.id.close).setOnClickListener { dismiss(); tipListener?.close() }
        tipListener?.showNativeAdView(findViewById(R.id.nativeAdView))
    }
}
