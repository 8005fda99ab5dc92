/*
 * Shows a full-screen dialog that lists the given AIDetailsData items in a vertical RecyclerView
 * through SelectAIAdapter, and relays an ID confirmed in a row to tipListener. Views are looked up
 * in onCreate before init wires the list, so the list is only built once the dialog is created.
 */
package com.melrano.count.ui.dialog.rank

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.R
import com.melrano.count.data.model.remote.chat.AIDetailsData
import com.melrano.count.ui.adapter.rank.SelectAIAdapter

class RankSelectAIDialog(context: Context, var aIListDatas: List<AIDetailsData>) : Dialog(context, R.style.FullScreenDialog) {

    private var recyclerView: RecyclerView? = null
    private var selectAIAdapter: SelectAIAdapter? = null
    private var back: ImageView? = null
    /**
     * Must be set before the user confirms a row; while it is null, a confirmation is dropped.
     */
    var tipListener: TipListener? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_rank_select_ai)

        recyclerView = findViewById(R.id.recyclerView)
        back = findViewById(R.id.back)

        init()
    }

    private fun init() {
        selectAIAdapter = SelectAIAdapter(context)
        recyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView?.adapter = selectAIAdapter
        // The caller's list goes to the adapter as is, with no copy made.
        selectAIAdapter?.setData(aIListDatas)
        selectAIAdapter?.notifyDataSetChanged()
        selectAIAdapter?.setOnItemClickListener(object : SelectAIAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int, dataBean: AIDetailsData) {
            }

            override fun sure(aiId: String) {
                // Only relays the ID; the dialog stays open until back is pressed or the caller
                // dismisses it.
                tipListener?.sure(aiId)
            }
        })
        back?.setOnClickListener { dismiss() }
    }

    interface TipListener {
        fun sure(aiId: String)
    }
}
