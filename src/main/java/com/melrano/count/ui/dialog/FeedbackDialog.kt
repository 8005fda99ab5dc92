package com.melrano.count.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import com.melrano.count.R
import com.melrano.count.common.base.BaseDialog
import com.melrano.count.databinding.DialogFeedbackBinding

/** 反馈：想聊的人、想要的场景、想要的名人；提交或关闭都会关掉弹窗。 */
class FeedbackDialog(context: Context) : BaseDialog<DialogFeedbackBinding>(context, R.style.FullScreenDialog) {

    interface TipListener {
        fun sure(peopleStr: String?, sceneStr: String?, halloffameStr: String?)
        fun close()
    }

    var tipListener: TipListener? = null

    override fun getViewBinding(inflater: LayoutInflater) = DialogFeedbackBinding.inflate(inflater)

    override fun initClick() {
        binding.sure.setOnClickListener {
            tipListener?.sure(binding.people.text.toString(), binding.scene.text.toString(), binding.hallOfFame.text.toString())
            super.dismiss()
        }
        binding.close.setOnClickListener { dismiss() }
    }

    /** Any dismissal but a submission reports close. */
    override fun dismiss() {
        super.dismiss()
        tipListener?.close()
    }
}
