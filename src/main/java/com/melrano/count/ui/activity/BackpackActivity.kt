/*
 * Lists the user's avatar frames in a two-column grid, with a bottom bar for the selected frame
 * whose single button unequips, equips, opens the VIP screen or buys. The list is fetched on every
 * resume and again after each equip or purchase result. Each fresh list goes into the adapter, and
 * the bar is then redrawn for the adapter's selected item. The adapter is created in initData and
 * reached through ?. everywhere else, so those calls do nothing while it is still null.
 */
package com.melrano.count.ui.activity

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.melrano.count.common.base.BaseActivity
import com.melrano.count.common.utils.ToastUtil
import com.melrano.count.data.model.remote.backpack.AvatarFrameData
import com.melrano.count.databinding.ActivityBackpackBinding
import com.melrano.count.ui.adapter.backpack.AvatarFrameAdapter
import com.melrano.count.viewmodel.backpack.BackpackViewModel
import java.util.UUID

class BackpackActivity : BaseActivity<ActivityBackpackBinding, BackpackViewModel>() {
    private var avatarFrameAdapter: AvatarFrameAdapter? = null

    override fun getViewBinding(): ActivityBackpackBinding = ActivityBackpackBinding.inflate(layoutInflater)

    override fun getViewModelClass(): Class<BackpackViewModel> = BackpackViewModel::class.java

    override fun initObserver() {
        super.initObserver()
        // After setData the bar is refreshed from getSelectedItem. When nothing is selected, the
        // bar keeps whatever it showed before.
        viewModel.avatarFrameListResult.observe(this) {
            avatarFrameAdapter?.setData(it)
            avatarFrameAdapter?.let { adapter ->
                val selectedItem = adapter.getSelectedItem()
                if (selectedItem != null) {
                    updateBottomBar(selectedItem)
                }
            }
        }
        viewModel.equipResult.observe(this) {
            ToastUtil.showMessage(if (it.equipped) "装扮成功" else "已取消装扮")
            viewModel.getAvatarFrameList()
        }
        viewModel.purchaseResult.observe(this) {
            ToastUtil.showMessage(if (it.replayed) "该装扮已购买" else "购买成功")
            viewModel.getAvatarFrameList()
        }
    }

    override fun initData() {
        super.initData()
        avatarFrameAdapter = AvatarFrameAdapter()
        binding.recyclerView.layoutManager = GridLayoutManager(this, 2)
        binding.recyclerView.adapter = avatarFrameAdapter
    }

    override fun initClick() {
        super.initClick()
        binding.ivBack.setOnClickListener {
            finish()
        }
        // Registered through ?., so this click handler is attached only if initData has already
        // created the adapter.
        avatarFrameAdapter?.setOnItemClick { item, _ ->
            updateBottomBar(item)
        }
        binding.btnEquip.setOnClickListener {
            val selectedItem = avatarFrameAdapter?.getSelectedItem()
            if (selectedItem == null) {
                ToastUtil.showMessage("请选择头像框")
                return@setOnClickListener
            }
            when {
                selectedItem.using -> viewModel.unequipAvatarFrame()
                selectedItem.usable -> viewModel.equipAvatarFrame(selectedItem.id)
                selectedItem.type == 4 || selectedItem.type == 1 -> {
                    startActivity(Intent(this, VipNewActivity::class.java))
                }
                selectedItem.type == 0 && selectedItem.price > 0 -> {
                    // A new UUID is made on every tap, so two taps send two different purchase
                    // ids. The result's replayed flag selects the message for an already bought
                    // frame.
                    viewModel.purchaseAvatarFrame(selectedItem.id, UUID.randomUUID().toString())
                }
                else -> ToastUtil.showMessage("该装扮暂不可获取")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.getAvatarFrameList()
    }

    private fun updateBottomBar(item: AvatarFrameData) {
        binding.tvDetailName.text = item.name
        // canBuy matches the purchase branch of the equip button, where !usable is implied by
        // branch order. A type 2 frame priced 10 gets canBuy false, so the coin icon is hidden and
        // the button shows the fallback text.
        val canBuy = !item.usable && item.type == 0 && item.price > 0
        // Ownership is checked before type, and types 1 to 4 before price, so a price only appears
        // for other types. A type 3 frame with a null tag falls back to the default label.
        binding.tvDetailPrice.text = when {
            item.usable -> "已拥有"
            item.type == 1 -> "会员免费"
            item.type == 2 -> "免费"
            item.type == 3 -> item.tag ?: "限定"
            item.type == 4 -> "开通会员免费使用"
            item.price > 0 -> "${item.price}心动币"
            else -> "免费"
        }
        binding.ivDetailCoin.visibility = if (canBuy) View.VISIBLE else View.GONE
        binding.tvEquip.text = when {
            item.using -> "取消装扮"
            item.usable -> "装扮"
            item.type == 4 || item.type == 1 -> "开通会员"
            canBuy -> "购买"
            else -> "获取"
        }
    }
}
