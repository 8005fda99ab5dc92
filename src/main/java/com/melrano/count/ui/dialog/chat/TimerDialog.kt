/*
 * Builds on BaseDialog with view binding: initData hands the native ad slot to the listener and
 * initClick wires the two buttons. The listener is read when those run, so set it beforehand.
 */
package com.melrano.count.ui.dialog.chat

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.melrano.count.R
import com.melrano.count.common.base.BaseDialog
import com.melrano.count.databinding.DialogTimerBinding

/**
 * 一段时间没有操作后弹出：看视频给角色加亲密度。只有关闭按钮报告 close，
 * 看完视频后由调用方 dismiss，不算关闭。
 */
class TimerDialog(context: Context) : BaseDialog<DialogTimerBinding>(context, R.style.FullScreenDialog) {

    interface TipListener {
        fun lookAds()
        fun close()
        fun showNativeAdView(nativeAdView: FrameLayout?)
    }

    /**
     * Private and set only through setTipListener; while null, look does nothing and close only
     * dismisses.
     */
    private var tipListener: TipListener? = null

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    override fun getViewBinding(inflater: LayoutInflater) = DialogTimerBinding.inflate(inflater)

    override fun initData() {
        tipListener?.showNativeAdView(binding.nativeAdView)
    }

    override fun initClick() {
        binding.look.setOnClickListener { tipListener?.lookAds() }
        // Dismisses before reporting, so close runs with the dialog already gone.
        binding.close.setOnClickListener {
            dismiss()
            tipListener?.close()
        }
    }
}
