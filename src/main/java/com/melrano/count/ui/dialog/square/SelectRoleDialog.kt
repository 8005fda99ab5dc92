package com.melrano.count.ui.dialog.square

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.melrano.count.R
import com.melrano.count.common.utils.GlideUtil
import com.melrano.count.common.utils.ToastUtil
import com.melrano.count.data.model.remote.chat.AIDetailsData
import com.melrano.count.data.model.remote.square.MultiSceneData
import com.melrano.count.databinding.DialogSelectRoleBinding
import com.melrano.count.ui.dialog.scene.AddAIPeopleDialog

/**
 * Picks the roles of a scene: one slot per role, two for [type] 0 and three for 1. A slot opens
 * AddAIPeopleDialog with the other slots' picks taken; a role picked there fills the slot at once
 * (sure) or, after the host's ad or VIP check, through [lookAds]. Sure hands on the scene with the
 * picks as its chats. [onRefresh] asks the host for a fresh role list, which comes back through
 * [onRoleListUpdated].
 */
class SelectRoleDialog(
    activity: Activity,
    private val scene: MultiSceneData,
    private var roles: List<AIDetailsData>,
    type: Int,
    private val onRefresh: () -> Unit,
) : Dialog(activity, R.style.FullScreenDialog) {

    interface TipListener {
        fun close()
        fun sure(dataBean: MultiSceneData)
        fun role(dataBean: AIDetailsData?, position: Int)
        fun lookAds(dataBean: AIDetailsData?, position: Int)
        fun showNativeAdView(nativeAdView: FrameLayout?)
    }

    private lateinit var binding: DialogSelectRoleBinding
    private val picks = arrayOfNulls<AIDetailsData>(if (type == 1) 3 else 2)
    private var tipListener: TipListener? = null
    private var picker: AddAIPeopleDialog? = null

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogSelectRoleBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.title.text = scene.sceneName
        binding.slot3.root.visibility = if (picks.size == 3) View.VISIBLE else View.GONE
        slots().forEachIndexed { i, slot -> slot.root.setOnClickListener { openPicker(i) } }
        binding.sure.setOnClickListener {
            if (picks.any { it == null }) {
                ToastUtil.showMessage("请选择角色")
            } else {
                tipListener?.sure(scene.copy(chats = picks.map { MultiSceneData.Chat(it!!.id) }))
                dismiss()
            }
        }
        binding.close.setOnClickListener {
            tipListener?.close()
            dismiss()
        }
        tipListener?.showNativeAdView(binding.nativeAdView)
        render()
    }

    /** The slot at [position] gets [dataBean], after the ad or at once for a VIP. */
    fun lookAds(dataBean: AIDetailsData?, position: Int) {
        picks[position] = dataBean
        picker?.dismiss()
        render()
    }

    fun onRoleListUpdated(list: List<AIDetailsData>) {
        roles = list
        picker?.updateData(list)
    }

    private fun slots() = listOf(binding.slot1, binding.slot2, binding.slot3)

    private fun openPicker(position: Int) {
        tipListener?.role(picks[position], position)
        val others = picks.filterIndexed { i, _ -> i != position }.map { it?.id ?: 0 }
        picker = AddAIPeopleDialog(context, roles, others[0], others.getOrElse(1) { 0 }, scene.sceneType).apply {
            tipListener = object : AddAIPeopleDialog.TipListener {
                override fun sure(dataBean: AIDetailsData) = this@SelectRoleDialog.lookAds(dataBean, position)
                override fun lookAds(dataBean: AIDetailsData) {
                    this@SelectRoleDialog.tipListener?.lookAds(dataBean, position)
                }
            }
            setOnDismissListener { picker = null }
            show()
        }
        onRefresh()
    }

    private fun render() {
        slots().zip(picks).forEach { (slot, pick) ->
            slot.name.text = pick?.aiName ?: context.getString(R.string.choose_role)
            GlideUtil.loadCircleImage(context, pick?.avatar, slot.head)
        }
    }
}
