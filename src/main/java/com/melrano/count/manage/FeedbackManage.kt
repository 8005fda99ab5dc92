/*
 * Keeps a list of feedback listeners and shows FeedbackDialog. It forwards the dialog's confirm
 * and close callbacks to the listeners registered at that moment, and tells them it has been
 * shown. Listeners register before the dialog opens, as MainActivity does, and may remove
 * themselves from inside a callback.
 */
package com.melrano.count.manage

import android.app.Activity
import com.melrano.count.ui.dialog.FeedbackDialog

/** 反馈弹窗：由任一页面弹出，提交、关闭、展示告知当前登记的各监听者。 */
object FeedbackManage {

    interface FeedbackListener {
        fun sure(peopleStr: String?, sceneStr: String?, halloffameStr: String?)
        fun close()
        fun show()
    }

    /**
     * Every dispatch iterates over a toList() copy, so a listener that removes itself during a
     * callback does not disturb the loop.
     */
    private val listeners = ArrayList<FeedbackListener>()

    fun addFeedbackListener(listener: FeedbackListener) {
        // A second add of the same listener is ignored, so each listener hears each event once.
        if (listener !in listeners) listeners += listener
    }

    fun removeFeedbackListener(listener: FeedbackListener) {
        listeners -= listener
    }

    fun showFeedbackDialog(activity: Activity) {
        // A finishing activity gets no dialog, and no listener is told of a show.
        if (activity.isFinishing) return
        FeedbackDialog(activity).apply {
            tipListener = object : FeedbackDialog.TipListener {
                override fun sure(peopleStr: String?, sceneStr: String?, halloffameStr: String?) =
                    listeners.toList().forEach { it.sure(peopleStr, sceneStr, halloffameStr) }

                override fun close() = listeners.toList().forEach { it.close() }
            }
        }.show()
        listeners.toList().forEach { it.show() }
    }
}
