/*
 * Takes three trimmed text fields and submits them only when all are filled. A submission closes
 * through super.dismiss, which skips the close report. The close button and any other dismiss go
 * through the override, which reports close. So a submission reports sure and never close.
 */
package com.melrano.count.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import com.melrano.count.R
import com.melrano.count.common.base.BaseDialog
import com.melrano.count.common.utils.ToastUtil
import com.melrano.count.databinding.DialogFeedbackBinding

/** 反馈：想聊的人、想要的场景、想要的名人，三项都要填；提交或关闭都会关掉弹窗。 */
class FeedbackDialog(context: Context) : BaseDialog<DialogFeedbackBinding>(context, R.style.FullScreenDialog) {

    interface TipListener {
        fun sure(peopleStr: String?, sceneStr: String?, halloffameStr: String?)
        fun close()
    }

    var tipListener: TipListener? = null

    override fun getViewBinding(inflater: LayoutInflater) = DialogFeedbackBinding.inflate(inflater)

    override fun initClick() {
        binding.sure.setOnClickListener {
            val people = binding.people.text.toString().trim()
            val scene = binding.scene.text.toString().trim()
            // Trimming makes a field of only spaces count as empty: "   " becomes "" and gets its
            // toast.
            val hallOfFame = binding.hallOfFame.text.toString().trim()
            // As on the feedback page, the first empty field is asked for and nothing is sent.
            when {
                people.isEmpty() -> ToastUtil.showMessage("请输入您想要的角色")
                scene.isEmpty() -> ToastUtil.showMessage("请输入您想要的场景")
                hallOfFame.isEmpty() -> ToastUtil.showMessage("请输入您想要的名人")
                else -> {
                    tipListener?.sure(people, scene, hallOfFame)
                    // super.dismiss bypasses the override below, so this path does not also report
                    // close.
                    super.dismiss()
                }
            }
        }
        binding.close.setOnClickListener { dismiss() }
    }

    /** Any dismissal but a submission reports close. */
    override fun dismiss() {
        super.dismiss()
        tipListener?.close()
    }
}
