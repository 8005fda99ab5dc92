/*
 * Dialog that shows the tip text in two places and lets the listener load a native ad into its
 * container. Each look tap reports this dialog's adGroupId together with the watched count plus
 * one. The caller advances that count through addNum, and every dismissal, including one from the
 * close button, reports close.
 */
package com.melrano.count.ui.dialog.home

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.melrano.count.R
import com.melrano.count.ad.AdIdGenerator
import com.melrano.count.common.base.BaseDialog
import com.melrano.count.databinding.DialogUnlockBinding

class UnlockDialog(context: Context, private val tip: String?, private val unlock: Boolean = true) : BaseDialog<DialogUnlockBinding>(context, R.style.UpdataDialog) {
    private var tipListener: TipListener? = null
    private var hasLookAdNum = 0
    /**
     * Generated once for each dialog, so every sure call from the same instance carries the same
     * id.
     */
    private val adGroupId = AdIdGenerator.generateIdForAdGroupId()

    override fun getViewBinding(inflater: LayoutInflater): DialogUnlockBinding {
        return DialogUnlockBinding.inflate(inflater)
    }
    interface TipListener {
        fun sure(adGroupId: String, lookAdNum: Int)
        fun close()
        fun loadNativeAd(nativeAdView: FrameLayout)
    }
    override fun initClick() {
        super.initClick()
        binding.tip.text = tip
        binding.tip2.text = tip
            binding.bgUnlockDialog.setBackgroundResource(R.drawable.bg_unlock_dialog2)

        binding.close.setOnClickListener { dismiss() }
        binding.look.setOnClickListener {
                // Sends the number the next view would reach: 1 before any addNum call and 2 after
                // one.
                tipListener?.sure(adGroupId, hasLookAdNum + 1)
            }

        tipListener?.loadNativeAd(binding.nativeAdView)

    }
    fun addNum() {
                hasLookAdNum++
    }
    override fun dismiss() {
        super.dismiss()
        tipListener?.close()
    }

    fun setTipListener(listener: TipListener) {
        this.tipListener = listener
    }

}
