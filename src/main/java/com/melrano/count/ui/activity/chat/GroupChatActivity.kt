/*
 * A SceneChatActivity subclass that supplies a GroupChatViewModel and fills the hooks it
 * overrides: sending, inspiration, unlock recording, and the ad delegates for the unlock and
 * purchase dialogs. The room answer sets the title, gives the adapter a map from role id to name,
 * and takes aiId from the first role. The send answer appends every returned message and then
 * calls answered(). Subclasses override story, which initData copies into the view model before
 * the room is requested.
 */
package com.melrano.count.ui.activity.chat

import com.melrano.count.ad.AdTrigger
import com.melrano.count.common.utils.ToastUtil
import com.melrano.count.data.model.remote.chat.ChatMessageData
import com.melrano.count.ui.dialog.ArrearsNoticeDialog
import com.melrano.count.viewmodel.GroupChatViewModel

/**
 * The chat room of a created scene (extra roomId): its history, and the roles' replies to each
 * message; PlotChatActivity is the same for a story's room.
 */
open class GroupChatActivity : SceneChatActivity<GroupChatViewModel>() {

    /**
     * Read from the roomId extra in initData; it is empty when the extra is absent and is still
     * passed to every request.
     */
    var roomId = ""
    /** The first role of the room, which an ad unlock is recorded for. */
    private var aiId = ""
    /**
     * Copied to viewModel.story before room() is called, so an override takes effect from the
     * first request.
     */
    protected open val story = false

    override fun getViewModelClass() = GroupChatViewModel::class.java

    override fun initObserver() {
        super.initObserver()
        viewModel.roomResult.observe(this) { room ->
            binding.title.text = room.title
            // A null roles list gives an empty name map.
            adapter.names = room.roles.orEmpty().associate { it.id to it.aiName }
            // If the room has no roles, aiId stays empty and unlocks are recorded with an empty
            // id.
            aiId = room.roles?.firstOrNull()?.id?.toString().orEmpty()
        }
        viewModel.historyResult.observe(this, ::showHistory)
        viewModel.sendResult.observe(this) {
            // A send answer is a list; each message is appended in order, and answered() runs only
            // after all of them.
            it.forEach(::add)
            answered()
        }
        viewModel.inspireResult.observe(this, ::showInspire)
        viewModel.contentAiAdUnlockDetailAddResult.observe(this, ChatObserverAdapter { ToastUtil.showMessage("已解锁，可以继续聊天啦") })
    }

    override fun initData() {
        super.initData()
        roomId = intent.getStringExtra("roomId").orEmpty()
        // The flag must be set before room(), since that is the first request.
        viewModel.story = story
        viewModel.room(roomId)
    }

    override fun send(mine: ChatMessageData) = viewModel.send(roomId, mine.content.orEmpty())

    override fun inspire() = viewModel.inspireReplies(roomId)

    /**
     * Every unlock here is recorded with the continue type against aiId, the room's first role.
     */
    override fun unlocked(adGroupId: String, scene: String) = viewModel.contentAiAdUnlockDetailAdd(aiId, "continue", adGroupId, scene)

    override fun chatUnlockListener(type: Int, adGroupId: String) = ChatUnlockDialogTipListener(type, this, aiId, adGroupId)

    override fun vipAfterUnlockListener(dialog: ArrearsNoticeDialog) = VipAfterUnlockTipListener(dialog, this)

    override fun unlockReward(adGroupId: String, onDone: (Boolean) -> Unit) =
        UnlockSureRewardAdDelegate(adGroupId, 2, this, adsViewModel, AdTrigger.AI_AGAIN_UNLOCK.value, loadingDialog, onDone)

    override fun unlockCloseAd() = UnlockCloseInterstitialDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value)

    override fun unlockNativeAd() = UnlockLoadNativeAdDelegate(adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value)

    override fun purchaseCloseAd() = PurchaseCurrencyCloseInterstitialDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value)
}
