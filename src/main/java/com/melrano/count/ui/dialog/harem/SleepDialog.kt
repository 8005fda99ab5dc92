/*
 * Shows a role's sleep text under its name with a read-aloud button. Overriding dismiss makes
 * every path that ends in dismiss report close to the listener, not only the close button.
 */
package com.melrano.count.ui.dialog.harem

import android.content.Context
import android.view.LayoutInflater
import com.melrano.count.R
import com.melrano.count.common.base.BaseDialog
import com.melrano.count.data.model.remote.harem.HaremSleepUnlockData
import com.melrano.count.databinding.DialogSleepBinding

/** 哄睡文本：可朗读；关闭（含返回键）时通知 close。 */
class SleepDialog(context: Context, private val data: HaremSleepUnlockData) :
    BaseDialog<DialogSleepBinding>(context, R.style.UpdataDialog) {

    interface TipListener {
        fun playVioce(content: String?)
        fun close()
    }

    private var tipListener: TipListener? = null

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    override fun getViewBinding(inflater: LayoutInflater) = DialogSleepBinding.inflate(inflater)

    override fun initData() {
        binding.title.text = data.aiName
        binding.content.text = data.content
    }

    override fun initClick() {
        // Passes the displayed content, which may be null, to the host for playback.
        binding.read.setOnClickListener { tipListener?.playVioce(data.content) }
        binding.close.setOnClickListener { dismiss() }
    }

    override fun dismiss() {
        // super runs first, so close is reported after the window is gone; it fires on every
        // dismiss call, repeats included.
        super.dismiss()
        tipListener?.close()
    }
}
