package com.melrano.count.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.melrano.count.R
import com.melrano.count.data.model.remote.NewTaskData

/**
 * The new user's task. Its button hands on the task's type and status; a finished reward ad comes
 * back through rewardAdComplete and goes on to the listener. Every dismiss reports close.
 */
class NewTaskDialog(context: Context, private val task: NewTaskData) : Dialog(context, R.style.FullScreenDialog) {

    interface TipListener {
        fun sure(type: Int, taskStatus: String)
        fun close()
        fun adComplet(eventId: String)
    }

    var tipListener: TipListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_new_task)
        findViewById<TextView>(R.id.content).text = task.title
        findViewById<TextView>(R.id.sure).setOnClickListener { tipListener?.sure(task.type, task.taskStatus) }
        findViewById<TextView>(R.id.back).setOnClickListener { dismiss() }
    }

    /** The task's ad was watched; [eventId] names it. */
    fun rewardAdComplete(eventId: String) {
        tipListener?.adComplet(eventId)
    }

    override fun dismiss() {
        super.dismiss()
        tipListener?.close()
    }
}
