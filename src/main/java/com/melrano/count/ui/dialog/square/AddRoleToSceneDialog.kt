/*
 * Shows a full-screen dialog where the user picks one AIDetailsData row and an actor type from
 * AddRoleAdapter, then confirms with a button. Row taps only record the latest pick in two fields.
 * The button hands that pick to tipListener and closes the dialog, while back closes it with no
 * callback. The adapter gets a new list of copy() results of the caller's items.
 */
package com.melrano.count.ui.dialog.square

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.R
import com.melrano.count.data.model.remote.chat.AIDetailsData
import com.melrano.count.ui.adapter.harem.AddRoleAdapter

class AddRoleToSceneDialog(context: Context, aIListDatas: List<AIDetailsData>) :
    Dialog(context, R.style.FullScreenDialog) {

    private var recyclerView: RecyclerView? = null
    private var addRoleAdapter: AddRoleAdapter? = null
    private var button: TextView? = null
    private var back: ImageView? = null
    var tipListener: TipListener? = null
    private val aIListDatasCopy: MutableList<AIDetailsData> =
        aIListDatas.map { it.copy() }.toMutableList()
    /**
     * Both stay null until a row is tapped, and each later tap replaces the earlier pick.
     */
    private var selectedDataBean: AIDetailsData? = null
    private var selectedActorType: String? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_add_role_to_scene)

        recyclerView = findViewById(R.id.recyclerView)
        button = findViewById(R.id.button)
        back = findViewById(R.id.back)

        init()
    }

    private fun init() {
        addRoleAdapter = AddRoleAdapter(context)
        recyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView?.adapter = addRoleAdapter
        addRoleAdapter?.setData(aIListDatasCopy)
        addRoleAdapter?.notifyDataSetChanged()
        addRoleAdapter?.setOnItemClickListener(object : AddRoleAdapter.OnItemClickListener {
            override fun onItemClick(
                view: View,
                position: Int,
                dataBean: AIDetailsData,
                actorType: String
            ) {
                selectedActorType = actorType
                selectedDataBean = dataBean
            }
        })
        button?.setOnClickListener {
            // If no row was tapped, both arguments are null, so listeners must accept nulls.
            tipListener?.onItemClick(selectedDataBean, selectedActorType)
            // Dismissal comes after the callback, so the listener runs while the dialog is still
            // showing.
            dismiss()
        }
        back?.setOnClickListener { dismiss() }
    }

    interface TipListener {
        fun onItemClick(dataBean: AIDetailsData?, actorType: String?)
    }
}
