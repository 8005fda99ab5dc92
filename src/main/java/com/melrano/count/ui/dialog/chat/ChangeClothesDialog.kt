/*
 * Lets the user pick one unlocked album entry from a three-column grid and reports it through
 * TipListener.select. The dismiss logic separates closing after a pick, done through
 * dismissForSelect, from closing any other way. Only the other ways report close.
 */
package com.melrano.count.ui.dialog.chat

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.R
import com.melrano.count.data.model.remote.role.AlbumListData
import com.melrano.count.ui.adapter.chat.ChangeClothesAdapter

class ChangeClothesDialog(context: Context, var dataBean: List<AlbumListData>) : Dialog(context, R.style.FullScreenDialog) {

    interface TipListener {
        fun select(data: AlbumListData)
        fun showNativeAdView(nativeAdView: FrameLayout?)
        fun close()
    }

    var tipListener: TipListener? = null
    var back: ImageView? = null
    var nativeAdView: FrameLayout? = null

    var recyclerView: RecyclerView? = null
    var changeClothesAdapter: ChangeClothesAdapter? = null
    /**
     * Set only by dismissForSelect and cleared by the next dismiss, so it suppresses exactly one
     * close report.
     */
    private var skipCloseCallback = false
    /**
     * Never cleared, so close is reported at most once over the life of this instance.
     */
    private var closeCallbackFired = false

    fun dismissForSelect() {
        skipCloseCallback = true
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_change_clothes)
        recyclerView = findViewById(R.id.recyclerView)
        back = findViewById(R.id.back)
        nativeAdView = findViewById(R.id.nativeAdView)
        init()

    }

    private fun init() {
        tipListener?.showNativeAdView(nativeAdView)
        changeClothesAdapter = ChangeClothesAdapter(context)
        val gridLayoutManager = GridLayoutManager(context, 3, LinearLayoutManager.VERTICAL, false)
        recyclerView?.adapter = changeClothesAdapter
        recyclerView?.layoutManager = gridLayoutManager
        // Only unlocked entries reach the adapter, so click positions index this filtered list,
        // not dataBean. The model passed to select is the one to rely on.
        changeClothesAdapter?.setData(dataBean.filter { it.unlocked }.toMutableList())
        changeClothesAdapter?.notifyDataSetChanged()
        changeClothesAdapter?.setOnItemClickListener(object : ChangeClothesAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, model: AlbumListData) {
                // Selecting does not close the dialog; dismissForSelect closes it without a close
                // report.
                tipListener?.select(model)
            }
        })

        back?.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Example: calling dismissForSelect and then tapping back gives no close on the first dismiss
     * and one close on the second. Any further dismiss reports nothing.
     */
    override fun dismiss() {
        super.dismiss()
        // A dismiss caused by selecting an item does not report a close.
        if (skipCloseCallback) {
            skipCloseCallback = false
            return
        }
        // Report close at most once.
        if (!closeCallbackFired) {
            closeCallbackFired = true
            tipListener?.close()
        }
    }

}
