/*
 * Binds task rows and hands a tapped task to the onTask callback given at construction; the type
 * string picks both the description format and the button label.
 */
package com.melrano.count.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.R
import com.melrano.count.data.model.remote.task.TaskData
import com.melrano.count.databinding.ItemTaskBinding

/** The task rows: title, reward and progress, and the button that hands the task on. */
class TaskAdapter(private val onTask: (TaskData) -> Unit) : RecyclerView.Adapter<TaskAdapter.Holder>() {

    class Holder(val binding: ItemTaskBinding) : RecyclerView.ViewHolder(binding.root)

    private val data = ArrayList<TaskData>()

    fun setData(list: List<TaskData>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemTaskBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val task = data[position]
        val b = holder.binding
        val ctx = b.root.context
        b.title.text = task.title
        // AD tasks show reward, progress and limit; every other type uses the referral format,
        // which has no limit.
        b.desc.text = if (task.type == "AD") ctx.getString(R.string.task_ad_desc, task.rewardCoin, task.progress, task.limit)
        else ctx.getString(R.string.task_referral_desc, task.rewardCoin, task.progress)
        // An AD task at 3 of 3 reads done and at 2 of 3 reads go; a REFERRAL task at 0 reads
        // invite and at 1 reads go.
        b.action.setText(when {
            task.type == "AD" && task.progress >= task.limit -> R.string.task_done
            task.type == "REFERRAL" && task.progress <= 0 -> R.string.task_invite
            else -> R.string.task_go
        })
        // The button passes the task on whatever its label, including done.
        b.action.setOnClickListener { onTask(task) }
    }
}
