package com.melrano.count.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.melrano.count.R
import com.melrano.count.ad.AdIdGenerator
import com.melrano.count.common.base.BaseDialog
import com.melrano.count.databinding.DialogTipAdsBinding

/**
 * Asks the user to watch [unlockCount] ads for one unlock: each tap asks the listener for an ad of
 * the dialog's ad group, [lookAdsAdd] counts a watched one, and the last one completes the group
 * and closes the dialog. Closing it early reports close.
 */
class TipDialog2(
    activity: Context,
    private val title: String,
    private val content: String,
    private val unlockCount: Int,
) : BaseDialog<DialogTipAdsBinding>(activity, R.style.UpdataDialog) {

    interface TipListener {
        fun lookAds(groupId: String)
        fun completeLookAds(groupId: String)
        fun close()
        fun showNativeAdView(nativeAdView: FrameLayout?)
    }

    private var tipListener: TipListener? = null
    private val groupId = AdIdGenerator.generateIdForAdGroupId()
    private var looked = 0

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    override fun getViewBinding(inflater: LayoutInflater) = DialogTipAdsBinding.inflate(inflater)

    override fun initData() {
        binding.title.text = title
        binding.content.text = content
        showCount()
        tipListener?.showNativeAdView(binding.nativeAdView)
    }

    override fun initClick() {
        binding.close.setOnClickListener {
            dismiss()
            tipListener?.close()
        }
        binding.look.setOnClickListener { tipListener?.lookAds(groupId) }
    }

    /** One more ad watched; the last one completes the unlock. */
    fun lookAdsAdd() {
        looked++
        if (looked >= unlockCount) {
            dismiss()
            tipListener?.completeLookAds(groupId)
        } else if (isShowing) {
            showCount()
        }
    }

    private fun showCount() {
        binding.look.text = context.getString(R.string.unlock_look_ads, looked, unlockCount)
    }
}
