/*
 * Shows a full-screen tip dialog with optional title, content, cancel and confirm buttons, plus a
 * container for a native ad. The texts come in through the constructor and are bound to the views
 * in onCreate. Confirm clicks and the ad container are handed to a TipListener. That listener must
 * be assigned before the dialog is first shown, or neither reaches it.
 */
package com.melrano.count.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.melrano.count.R
import com.melrano.count.common.utils.FontManager

class TipDialog3(
    private val context: Context,
    var mContent: String,
    var btnText: String,
    var mTitle: String? = null,
    var cancelText: String = "取消"
) : Dialog(context, R.style.FullScreenDialog) {

    var root_rl: RelativeLayout? = null
    var tvTitle: TextView? = null
    var tvContent: TextView? = null
    var cancel: TextView? = null
    var sure: TextView? = null
    var btnClose: ImageView? = null
    var nativeAdView: FrameLayout? = null
    /**
     * Read only during onCreate for the ad container, so setting it after the first show loses the
     * ad call.
     */
    var tipListener: TipListener? = null

    interface TipListener {
        fun confirm()
        fun showNativeAdView(nativeAdView: FrameLayout?)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_tip3)

        root_rl = findViewById(R.id.root_rl)
        tvTitle = findViewById(R.id.tv_title)
        tvContent = findViewById(R.id.tv_content)
        cancel = findViewById(R.id.tv_cancel)
        sure = findViewById(R.id.tv_sure)
        btnClose = findViewById(R.id.close)
        nativeAdView = findViewById(R.id.nativeAdView)
        init()
    }

    private fun init() {
        setTitleText(mTitle)
        tvContent?.text = mContent
        cancel?.text = cancelText
        sure?.text = btnText
        FontManager.applyFont(tvContent, 1)
        FontManager.applyFont(cancel, 1)
        FontManager.applyFont(sure, 1)
        cancel?.setOnClickListener { dismiss() }
        // Confirm does not dismiss the dialog; the listener has to close it if needed.
        sure?.setOnClickListener { tipListener?.confirm() }
        // Clicks on the root layout dismiss the dialog, as do the cancel and close buttons.
        root_rl?.setOnClickListener { dismiss() }
        btnClose?.setOnClickListener {
            dismiss()
        }
        // The ad container is handed over once per onCreate and may be null if the layout lacks
        // it.
        tipListener?.showNativeAdView(nativeAdView)
    }

    private fun setTitleText(title: String?) {
        // A null, empty or whitespace-only title hides the title view, and the content keeps its
        // layout margin.
        if (title.isNullOrBlank()) {
            tvTitle?.visibility = View.GONE
            return
        }
        tvTitle?.text = title
        tvTitle?.visibility = View.VISIBLE
        FontManager.applyFont(tvTitle, 2)
        // With a visible title, push the content down below it
        val params = tvContent?.layoutParams as? LinearLayout.LayoutParams
        params?.let {
            // Only applies when the content sits in a LinearLayout, because the safe cast leaves
            // params null otherwise.
            it.topMargin = dp2px(18f)
            tvContent?.layoutParams = it
        }
    }

    /**
     * Rounds to the nearest pixel, e.g. 18dp at density 2.75 gives 18 × 2.75 + 0.5 = 50.0, which
     * becomes 50.
     */
    private fun dp2px(dp: Float): Int {
        val displayMetrics = context.resources.displayMetrics
        return (dp * displayMetrics.density + 0.5f).toInt()
    }

}
