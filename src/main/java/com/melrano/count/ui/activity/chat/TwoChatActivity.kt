/*
 * Binds the two-role scene chat to TwoChatViewModel. The abstract steps of SceneRolesChatActivity
 * forward one by one to view-model calls, and initObserver routes the room, history,
 * streamed-piece, final-record and inspire results back into the base's opened, showHistory,
 * chunk, replied and showInspire. It differs from the three-role page in which ids it sends to
 * unlock the chat and in the unlock listener and delegate classes it builds.
 */
package com.melrano.count.ui.activity.chat

import com.melrano.count.ad.AdTrigger
import com.melrano.count.common.utils.ToastUtil
import com.melrano.count.data.api.MessageListRequest
import com.melrano.count.ui.dialog.ArrearsNoticeDialog
import com.melrano.count.viewmodel.TwoChatViewModel

/** The chat of a two-role scene (extra SceneData): both roles answer each message. */
class TwoChatActivity : SceneRolesChatActivity<TwoChatViewModel>() {

    override fun getViewModelClass() = TwoChatViewModel::class.java

    override fun initObserver() {
        super.initObserver()
        viewModel.aiChatAddResult.observe(this, ::opened)
        viewModel.getAiHistoryInfoResult.observe(this, ::showHistory)
        viewModel.chatCompletionsChunk.observe(this, ::chunk)
        viewModel.finalChatRecord.observe(this, ::replied)
        viewModel.inspireResult.observe(this, ::showInspire)
        viewModel.submitUserFeedbackResult.observe(this) { if (it) ToastUtil.showMessage("反馈成功") }
        viewModel.contentAiAdUnlockDetailAddResult.observe(this, TwoChatObserverAdapter { ToastUtil.showMessage("已解锁，可以继续聊天啦") })
    }

    /**
     * sceneId is the string form of the scene id, which is "null" when no SceneData arrived, since
     * the base calls toString on a nullable id.
     */
    override fun open(sceneId: String, aiIds: String) = viewModel.aiChatAdd(sceneId, aiIds)

    override fun history(chatId: String) = viewModel.getAiHistoryInfo(1, 50, chatId)

    /**
     * recordId is empty for the first role of a turn and then holds the first reply's recordId, so
     * both replies of a turn share it.
     */
    override fun complete(aiId: String, messages: List<MessageListRequest>, chatId: String, recordId: String) =
        viewModel.chatCompletions(aiId, messages, chatId, recordId, sceneData?.sceneType.orEmpty())

    override fun inspire() = viewModel.inspireReplies(chatId)

    override fun submitFeedback(aiTask: String, interactiveScene: String, chatCelebrity: String) =
        viewModel.submitUserFeedback(aiTask, interactiveScene, chatCelebrity)

    /**
     * Only the first chat's aiId is sent, or an empty string when sceneData, its chats or that
     * aiId is missing; the three-role page sends all ids instead.
     */
    override fun unlocked(adGroupId: String, scene: String) = viewModel.contentAiAdUnlockDetailAdd(
        sceneData?.chats?.firstOrNull()?.aiId?.toString() ?: "", "continue", adGroupId, scene
    )

    /**
     * Return types are inferred here, so these functions return the concrete listener and delegate
     * classes.
     */
    override fun chatUnlockListener(type: Int, adGroupId: String) = TwoChatUnlockTipListener(type, this, adGroupId)

    override fun vipAfterUnlockListener(dialog: ArrearsNoticeDialog) = VipDialogAfterUnlockTipListener(dialog, this)

    override fun unlockReward(adGroupId: String, onDone: (Boolean) -> Unit) =
        UnlockRewardAdDelegate(adGroupId, 2, this, adsViewModel, AdTrigger.AI_AGAIN_UNLOCK.value, loadingDialog, onDone)
}
