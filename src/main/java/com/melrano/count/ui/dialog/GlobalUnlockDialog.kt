package com.melrano.count.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.melrano.count.R
import com.melrano.count.ad.AdIdGenerator

/**
 * Unlock by ads or by coins. Every ad of one dialog shares its group id; once lookAdsAdd has
 * counted [adCount] ads the dialog goes and the listener hears completeLookAds. A count of 0 hides
 * its button. Back does not dismiss it: only the close button ends it without an unlock.
 */
class GlobalUnlockDialog(
    context: Context,
    private val mTitle: String,
    private val mContent: String,
    private val adCount: Int,
    private val coinCount: Int,
) : Dialog(context, R.style.FullScreenDialog) {

    interface TipListener {
        fun lookAds(groupId: String)
        fun payCoin()
        fun completeLookAds(groupId: String)
        fun showNativeAdView(nativeAdView: FrameLayout?)
        fun close()
    }

    var tipListener: TipListener? = null
    private val groupId = AdIdGenerator.generateIdForAdGroupId()
    private var looked = 0
    private var lookAds: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_global_unlock)
        setCancelable(false)
        findViewById<TextView>(R.id.title).text = mTitle
        findViewById<TextView>(R.id.content).text = mContent
        lookAds = findViewById<TextView>(R.id.lookAds).apply {
            visibility = if (adCount > 0) View.VISIBLE else View.GONE
            setOnClickListener { tipListener?.lookAds(groupId) }
        }
        findViewById<TextView>(R.id.payCoin).apply {
            text = context.getString(R.string.unlock_pay_coin, coinCount)
            visibility = if (coinCount > 0) View.VISIBLE else View.GONE
            setOnClickListener { tipListener?.payCoin() }
        }
        findViewById<ImageView>(R.id.close).setOnClickListener {
            dismiss()
            tipListener?.close()
        }
        showCount()
        tipListener?.showNativeAdView(findViewById(R.id.nativeAdView))
    }

    /** Counts one finished ad. */
    fun lookAdsAdd() {
        looked++
        showCount()
        if (looked >= adCount) {
            dismiss()
            tipListener?.completeLookAds(groupId)
        }
    }

    private fun showCount() {
        lookAds?.text = context.getString(R.string.unlock_look_ads, looked, adCount)
    }
}
