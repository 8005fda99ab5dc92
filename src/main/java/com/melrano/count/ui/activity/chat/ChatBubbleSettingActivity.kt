/*
 * Lets the user browse chat bubble cosmetics in a two-column grid, preview the selected one, and
 * buy or equip it for the role given by roleId. The view model's list result fills the adapter,
 * and the adapter's selected item drives both the preview and the dress button. The dress button
 * picks one of three paths: the scope dialog to equip, the coin buy dialog, or the member upsell
 * dialog. pendingEquipCode carries the chosen code from the button into the dialogs' confirm
 * callbacks, and each purchase or equip success reloads the list.
 */
package com.melrano.count.ui.activity.chat

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.melrano.count.App
import com.melrano.count.ad.AdShowManager
import com.melrano.count.ad.AdTrigger
import com.melrano.count.ad.adaction.NativeAdStateDelegate
import com.melrano.count.common.base.BaseActivity
import com.melrano.count.common.utils.FontManager
import com.melrano.count.common.utils.GlideUtil
import com.melrano.count.common.utils.ToastUtil
import com.melrano.count.data.model.remote.chat.ChatBubbleItemData
import com.melrano.count.databinding.ActivityChatBubbleSettingBinding
import com.melrano.count.ui.activity.VipNewActivity
import com.melrano.count.ui.adapter.ChatBubbleAdapter
import com.melrano.count.ui.dialog.TipDialog3
import com.melrano.count.ui.dialog.chat.BubbleBuyDialog
import com.melrano.count.ui.dialog.chat.BubbleScopeDialog
import com.melrano.count.viewmodel.chat.ChatBubbleSettingViewModel

/**
 * 聊天气泡装扮页。
 */
class ChatBubbleSettingActivity :
    BaseActivity<ActivityChatBubbleSettingBinding, ChatBubbleSettingViewModel>() {

    /**
     * Assigned in initData before any observer or click listener runs; its selectedItem is what
     * the preview and dress button act on.
     */
    private lateinit var bubbleAdapter: ChatBubbleAdapter
    /**
     * Set by the dress button just before the scope or buy dialog opens, and read by their confirm
     * callbacks; while null, confirming does nothing. It is cleared only after an equip succeeds,
     * so after a purchase it still holds the bought code for the follow-up scope dialog.
     */
    private var pendingEquipCode: String? = null
    /**
     * Parsed from the "aiAdConfigId" string extra; "42" gives 42, while a missing or non-numeric
     * extra gives 0. It is sent with every list, purchase and equip request.
     */
    private var roleId: Long = 0L

    override fun getViewBinding(): ActivityChatBubbleSettingBinding {
        return ActivityChatBubbleSettingBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<ChatBubbleSettingViewModel> {
        return ChatBubbleSettingViewModel::class.java
    }

    override fun initData() {
        super.initData()
        FontManager.applyFont(binding.tvHeaderTitle, 2)
        FontManager.applyFont(binding.tvBottomName, 2)
        FontManager.applyFont(binding.btnDress, 1)

        // 获取 roleId
        roleId = intent.getStringExtra("aiAdConfigId")?.toLongOrNull() ?: 0L

        // 设置 RecyclerView
        bubbleAdapter = ChatBubbleAdapter()
        // A normal tap only re-renders the preview; a tap on a locked item opens the membership
        // prompt instead.
        bubbleAdapter.setOnItemClick { item, _ ->
            renderBubbleSelection(item)
        }
        bubbleAdapter.setOnLockedItemClick {
            showMemberGuideDialog()
        }
        binding.rvBubble.layoutManager = GridLayoutManager(this, 2)
        // Nested scrolling is off, so the grid does not scroll on its own inside its parent.
        binding.rvBubble.isNestedScrollingEnabled = false
        binding.rvBubble.adapter = bubbleAdapter

        // 观察数据
        viewModel.chatBubbleListResult.observe(this) { list ->
            bubbleAdapter.setData(list)
            // 刷新当前选中项的预览
            bubbleAdapter.selectedItem?.let { renderBubbleSelection(it) }
        }

        // After buying, the list is reloaded so ownership flags refresh, then the scope dialog
        // opens and equips the same pendingEquipCode.
        viewModel.purchaseResult.observe(this) {
            ToastUtil.showMessage("购买成功")
            viewModel.chatBubbleList(roleId)
            showScopeDialog()
        }

        // Reloading triggers the list observer, which re-renders the selected item so its label
        // can switch to the in-use text.
        viewModel.equipResult.observe(this) {
            ToastUtil.showMessage("装扮成功")
            pendingEquipCode = null
            viewModel.chatBubbleList(roleId)
        }

        // 加载数据
        viewModel.chatBubbleList(roleId)
    }

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener { finish() }
        binding.llGoVip.setOnClickListener {
            startActivity(Intent(this, VipNewActivity::class.java))
        }

        binding.btnDress.setOnClickListener {
            val selected = bubbleAdapter.selectedItem ?: return@setOnClickListener
            val code = selected.cosmeticCode
            // Items without a cosmetic code cannot be bought or equipped, so the tap is ignored.
            if (code.isNullOrBlank()) return@setOnClickListener
            when {
                // Order matters: an equipped, usable or owned item goes straight to equipping,
                // even if its priceType is "COIN". Only an unusable COIN item reaches the buy
                // dialog; anything else leads to the member prompt.
                selected.equipped || selected.usable || selected.owned -> {
                    pendingEquipCode = code
                    showScopeDialog()
                }
                selected.priceType == "COIN" -> {
                    pendingEquipCode = code
                    showBuyDialog(selected)
                }
                else -> {
                    showMemberGuideDialog()
                }
            }
        }
    }

    /**
     * Each preview image is loaded when its URL is non-empty; otherwise it is cleared and its
     * caption hidden. The bottom label then takes the first matching state. For example, an item
     * that is both owned and usable shows "已拥有", not "免费".
     */
    private fun renderBubbleSelection(item: ChatBubbleItemData) {
        val aiUrl = item.aiPreviewImageUrl()
        val userUrl = item.userPreviewImageUrl()
        // Load preview images
        if (!aiUrl.isNullOrEmpty()) {
            GlideUtil.loadImage(this@ChatBubbleSettingActivity, aiUrl, binding.ivPreviewAi)
        } else {
            binding.ivPreviewAi.setImageDrawable(null)
        }
        binding.tvPreviewAiText.visibility = if (!aiUrl.isNullOrEmpty()) View.VISIBLE else View.GONE

        if (!userUrl.isNullOrEmpty()) {
            GlideUtil.loadImage(this@ChatBubbleSettingActivity, userUrl, binding.ivPreviewUser)
        } else {
            binding.ivPreviewUser.setImageDrawable(null)
        }
        binding.tvPreviewUserText.visibility = if (!userUrl.isNullOrEmpty()) View.VISIBLE else View.GONE

        // Bottom info
        binding.tvBottomName.text = item.name ?: ""
        if (bubbleAdapter.isUsing(item)) {
            binding.bottomPriceRow.visibility = View.VISIBLE
            binding.ivBottomCoin.visibility = View.GONE
            binding.tvBottomPrice.text = "使用中√"
        } else if (item.owned) {
            binding.bottomPriceRow.visibility = View.VISIBLE
            binding.ivBottomCoin.visibility = View.GONE
            binding.tvBottomPrice.text = "已拥有"
        } else if (item.usable && item.memberAccessible) {
            binding.bottomPriceRow.visibility = View.VISIBLE
            binding.ivBottomCoin.visibility = View.GONE
            binding.tvBottomPrice.text = "会员免费"
        } else if (item.usable) {
            binding.bottomPriceRow.visibility = View.VISIBLE
            binding.ivBottomCoin.visibility = View.GONE
            binding.tvBottomPrice.text = "免费"
        } else if (item.priceType == "COIN") {
            binding.bottomPriceRow.visibility = View.VISIBLE
            binding.ivBottomCoin.visibility = View.VISIBLE
            // For example, priceCoin 30 shows "30心动币" next to the coin icon.
            binding.tvBottomPrice.text = "${item.priceCoin}心动币"
        } else {
            // The fallback (not usable and not COIN-priced) shows the same member-free text as a
            // usable, member-accessible item.
            binding.bottomPriceRow.visibility = View.VISIBLE
            binding.ivBottomCoin.visibility = View.GONE
            binding.tvBottomPrice.text = "会员免费"
        }
    }

    private fun showBuyDialog(item: ChatBubbleItemData) {
        val dialog = BubbleBuyDialog(this, item.name ?: "", item.priceCoin)
        // Purchases pendingEquipCode rather than item.cosmeticCode; the dress button sets them to
        // the same value just before this dialog opens.
        dialog.onConfirm = {
            pendingEquipCode?.let { code ->
                viewModel.purchase(code, roleId)
            }
        }
        // The dialog may supply no ad container; the ad is only shown when one is given, with the
        // VIP flag passed to the ad manager.
        dialog.showNativeAdView = { container ->
            container?.let {
                AdShowManager.showNativeAd(
                    this@ChatBubbleSettingActivity, it,
                    object : NativeAdStateDelegate(App.adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value) {},
                    App.isVIP()
                )
            }
        }
        dialog.show()
    }

    private fun showScopeDialog() {
        val dialog = BubbleScopeDialog(this)
        // The scope chosen in the dialog is sent with the pending code to equip.
        dialog.onConfirm = { scopeType ->
            pendingEquipCode?.let { code ->
                viewModel.equip(code, scopeType, roleId)
            }
        }
        dialog.show()
    }

    private fun showMemberGuideDialog() {
        val dialog = TipDialog3(this, "开通会员解锁全部气泡装饰", "开通会员")
        dialog.tipListener = object : TipDialog3.TipListener {
            // The dialog is dismissed before the VIP page is launched.
            override fun confirm() {
                dialog.dismiss()
                startActivity(Intent(this@ChatBubbleSettingActivity, VipNewActivity::class.java))
            }

            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                nativeAdView?.let {
                    AdShowManager.showNativeAd(
                        this@ChatBubbleSettingActivity,
                        it,
                        object : NativeAdStateDelegate(App.adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value) {},
                        App.isVIP()
                    )
                }
            }
        }
        dialog.show()
    }

}
