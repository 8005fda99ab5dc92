/*
 * Shows a prompt dialog with a title, content and two custom-labelled buttons, reusing the global
 * unlock layout. The native ad container in that layout is hidden. Button clicks go to a
 * TipListener. The close icon dismisses the dialog and then notifies the listener.
 */
package com.melrano.count.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.melrano.count.R
import com.melrano.count.common.utils.FontManager

class VestPromptDialog(
    context: Context,
    private val mTitle: String,
    private val mContent: String,
    private val mLeftText: String,
    private val mRightText: String,
) : Dialog(context, R.style.FullScreenDialog) {

    private var leftBtn: TextView? = null
    private var rightBtn: TextView? = null
    /**
     * Public, but hidden in onCreate, so nothing is shown in it unless the caller makes it visible
     * again.
     */
    var nativeAdView: FrameLayout? = null
    var tipListener: TipListener? = null


    interface TipListener {
        fun leftClick()
        fun rightClick()
        fun close()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_global_unlock)
        // Runs after setContentView so the inflated views exist when the fonts are applied by tag.
        FontManager.applyFontByTag(window?.decorView)
        // The layout's lookAds and payCoin buttons serve as the left and right buttons, labelled
        // with the caller's texts.
        leftBtn = findViewById(R.id.lookAds)
        rightBtn = findViewById(R.id.payCoin)
        nativeAdView = findViewById(R.id.nativeAdView)
        val titleView = findViewById<TextView>(R.id.title)
        val contentView = findViewById<TextView>(R.id.content)
        titleView.text = mTitle
        contentView.text = mContent
        leftBtn?.text = mLeftText
        rightBtn?.text = mRightText
        nativeAdView?.visibility = View.GONE
        // Left and right clicks do not dismiss the dialog; the listener has to close it.
        leftBtn?.setOnClickListener { tipListener?.leftClick() }
        rightBtn?.setOnClickListener {
            tipListener?.rightClick()
        }
        findViewById<ImageView>(R.id.close).setOnClickListener {
            // Dismissal happens before close() is called, so the listener sees an already
            // dismissed dialog.
            dismiss()
            tipListener?.close()
        }
    }
}
