/*
 * Asks the user to confirm buying a named item for a coin price, with the price shown in a
 * highlight color. The result goes out through two optional lambdas that must be set before the
 * dialog is shown, because both are read in onCreate.
 */
package com.melrano.count.ui.dialog.chat

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.FrameLayout
import android.widget.TextView
import com.melrano.count.R
import com.melrano.count.common.utils.FontManager

class BubbleBuyDialog(
    context: Context,
    private val name: String,
    private val priceCoin: Long
) : Dialog(context, R.style.FullScreenDialog) {

    var onConfirm: (() -> Unit)? = null
    var showNativeAdView: ((FrameLayout) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_bubble_buy)
        val tvBuyText = findViewById<TextView>(R.id.tv_buy_text)
        tvBuyText.text = buildBuyText()
        FontManager.applyFont(tvBuyText, 1)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        // onConfirm runs before dismiss; cancel dismisses without calling it.
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            onConfirm?.invoke()
            dismiss()
        }
        // Nothing happens here if showNativeAdView is null.
        showNativeAdView?.invoke(findViewById(R.id.nativeAdView))
    }

    // Builds the confirmation text with the price part highlighted.
    private fun buildBuyText(): CharSequence {
        val text = "确认花" + priceCoin + "心动币购买" + name + "吗"
        val priceText = priceCoin.toString() + "心动币"
        // Worked example: priceCoin 50 gives priceText "50心动币". The message starts with a fixed
        // three-character prefix, so the first match is at index 3 and the span covers indices 3
        // to 8, leaving the item name uncolored.
        val priceStart = text.indexOf(priceText)
        val spannable = SpannableStringBuilder(text)
        if (priceStart >= 0) {
            spannable.setSpan(
                ForegroundColorSpan(Color.parseColor("#9A47FF")),
                priceStart,
                priceStart + priceText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spannable
    }
}
