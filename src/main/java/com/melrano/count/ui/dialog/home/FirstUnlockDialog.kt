/*
 * Shows a non-cancelable dialog that counts addAds calls and finishes itself on the third. Its
 * button reports the current count through sure. The third addAds call saves FIRST_LOOK_ADS as
 * true in SpUtil, fires complete and dismisses, and every dismissal, including that automatic one,
 * fires close.
 */
package com.melrano.count.ui.dialog.home

import android.content.Context
import android.view.LayoutInflater
import com.melrano.count.R
import com.melrano.count.common.base.BaseDialog
import com.melrano.count.common.utils.SpUtil
import com.melrano.count.databinding.DialogFirstUnlockBinding

class FirstUnlockDialog(context: Context) : BaseDialog<DialogFirstUnlockBinding>(context, R.style.UpdataDialog) {
    private var tipListener: TipListener? = null
    /**
     * Starts at 0 and only rises, so calls after the third still pass the check and repeat the
     * save, complete and dismiss.
     */
    private var adsNum = 0
    override fun getViewBinding(inflater: LayoutInflater): DialogFirstUnlockBinding {
        return DialogFirstUnlockBinding.inflate(inflater)
    }
    override fun initData() {
        super.initData()
        setCancelable(false)
    }
    interface TipListener {
        fun complete()
        fun close()
        fun sure(adsNum: Int)
    }
    override fun dismiss() {
        super.dismiss()
        tipListener?.close()
    }
    override fun initClick() {
        super.initClick()
        binding.button.setOnClickListener {
            tipListener?.sure(adsNum)
        }
    }
    fun addAds() {
        adsNum++
        if (adsNum >= 3) {
            SpUtil.putBoolean(context, "FIRST_LOOK_ADS", true)
            tipListener?.complete()
            dismiss()
        }
    }
    fun setTipListener(listener: TipListener) {
        this.tipListener = listener
    }
    fun fail() {
    }
}
