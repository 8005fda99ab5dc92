/*
 * Shows a full-screen dialog that lists AIDetailsData items in a vertical RecyclerView through
 * AddAIPeopleAdapter, handing the adapter two selection IDs and a type string. Confirm and ad
 * requests raised from a row go to tipListener. The dialog keeps its own list built from copy()
 * results of the caller's items, and updateData can refill that list while the dialog is showing.
 */
package com.melrano.count.ui.dialog.scene

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.R
import com.melrano.count.data.model.remote.chat.AIDetailsData
import com.melrano.count.ui.adapter.scene.AddAIPeopleAdapter

class AddAIPeopleDialog(
    context: Context,
    aIListDatas: List<AIDetailsData>,
    var selectId1: Int,
    var selectId2: Int,
    var type: String?
) : Dialog(context, R.style.FullScreenDialog) {

    private var recyclerView: RecyclerView? = null
    private var addAIPeopleAdapter: AddAIPeopleAdapter? = null
    private var back: ImageView? = null
    var tipListener: TipListener? = null

    // 复制列表中的每一项
    private val aIListDatasCopy: MutableList<AIDetailsData> =
        aIListDatas.map { it.copy() }.toMutableList()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_add_ai_people)

        recyclerView = findViewById(R.id.recyclerView)
        back = findViewById(R.id.back)

        init()
    }

    private fun init() {
        addAIPeopleAdapter = AddAIPeopleAdapter(context)
        recyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView?.adapter = addAIPeopleAdapter
        addAIPeopleAdapter?.setData(aIListDatasCopy,type)
        // selectId1 and selectId2 are passed on only here, so changing these public fields after
        // onCreate does not reach the adapter.
        addAIPeopleAdapter?.setSelectId1(selectId1)
        addAIPeopleAdapter?.setSelectId2(selectId2)
        addAIPeopleAdapter?.notifyDataSetChanged()
        addAIPeopleAdapter?.setOnItemClickListener(object : AddAIPeopleAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int, dataBean: AIDetailsData) {
            }

            override fun sure(dataBean: AIDetailsData) {
                tipListener?.sure(dataBean)
            }

            override fun lookAds(dataBean: AIDetailsData) {
                tipListener?.lookAds(dataBean)
            }
        })
        back?.setOnClickListener { dismiss() }
    }

    /**
     * Clears and refills the same list object the adapter already holds, then sets it again and
     * redraws. Before onCreate the adapter is still null, so only the list changes and init later
     * picks up the new items.
     */
    fun updateData(newList: List<AIDetailsData>) {
        aIListDatasCopy.clear()
        aIListDatasCopy.addAll(newList.map { it.copy() })
        addAIPeopleAdapter?.setData(aIListDatasCopy,type)
        addAIPeopleAdapter?.notifyDataSetChanged()
    }

    interface TipListener {
        fun sure(dataBean: AIDetailsData)
        fun lookAds(dataBean: AIDetailsData)
    }
}
