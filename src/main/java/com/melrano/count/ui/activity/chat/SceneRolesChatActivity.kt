package com.melrano.count.ui.activity.chat

import androidx.core.view.isVisible
import com.melrano.count.App
import com.melrano.count.ad.AdShowManager
import com.melrano.count.ad.AdTrigger
import com.melrano.count.common.base.BaseViewModel
import com.melrano.count.common.utils.ToastUtil
import com.melrano.count.data.api.MessageListRequest
import com.melrano.count.data.model.remote.chat.ChatMessageData
import com.melrano.count.data.model.remote.chat.ChatRecordData
import com.melrano.count.data.model.remote.chat.ChatRoomData
import com.melrano.count.data.model.remote.square.MultiSceneData
import com.melrano.count.data.model.remote.user.AIHistoryData
import com.melrano.count.manage.FeedbackManage

/**
 * The chat of a scene (extra SceneData) whose roles answer each message one after another, each
 * reply streaming in: TwoChatActivity for two roles, ThereChatActivity for three. Its feedback
 * entry opens FeedbackManage's dialog, whose fields go to [submitFeedback].
 */
abstract class SceneRolesChatActivity<VM : BaseViewModel> : SceneChatActivity<VM>() {

    var sceneData: MultiSceneData? = null
    /** The scene's chat, which keeps its history. */
    protected var chatId = ""
    private val ids get() = sceneData?.chats.orEmpty().mapNotNull { it.aiId }
    /** The roles still to answer this turn, the reply streaming in and the turn's first reply. */
    private val queue = ArrayDeque<Int>()
    private var reply: ChatMessageData? = null
    private var turnRecordId = ""

    abstract fun open(sceneId: String, aiIds: String)
    abstract fun history(chatId: String)
    abstract fun complete(aiId: String, messages: List<MessageListRequest>, chatId: String, recordId: String)
    abstract fun submitFeedback(aiTask: String, interactiveScene: String, chatCelebrity: String)

    private val feedbackListener = object : FeedbackManage.FeedbackListener {
        override fun sure(peopleStr: String?, sceneStr: String?, halloffameStr: String?) =
            submitFeedback(peopleStr.orEmpty(), sceneStr.orEmpty(), halloffameStr.orEmpty())

        override fun close() = AdShowManager.showIntersAd(this@SceneRolesChatActivity,
            FeedbackCloseAdDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value), App.isVIP())

        override fun show() {}
    }

    override fun initClick() {
        super.initClick()
        binding.btnFeedback.isVisible = true
        binding.btnFeedback.setOnClickListener { FeedbackManage.showFeedbackDialog(this) }
    }

    /** The feedback dialog answers this page only while it is in front. */
    override fun onResume() {
        super.onResume()
        FeedbackManage.addFeedbackListener(feedbackListener)
    }

    override fun onPause() {
        super.onPause()
        FeedbackManage.removeFeedbackListener(feedbackListener)
    }

    override fun initData() {
        super.initData()
        sceneData = intent.getSerializableExtra("SceneData") as? MultiSceneData
        binding.title.text = sceneData?.sceneName
        open(sceneData?.id.toString(), ids.joinToString(","))
    }

    protected fun opened(room: ChatRoomData) {
        chatId = room.chatId.orEmpty()
        adapter.names = room.roles.orEmpty().associate { it.id to it.aiName }
        history(chatId)
    }

    protected fun showHistory(history: AIHistoryData) = showHistory(history.records.orEmpty())

    override fun send(mine: ChatMessageData) {
        turnRecordId = ""
        queue.clear()
        queue.addAll(ids)
        next()
    }

    /** The next role answers the turn so far. */
    private fun next() {
        val aiId = queue.removeFirst()
        val messages = adapter.dataBean.filter { !it.content.isNullOrBlank() }.takeLast(10)
            .map { MessageListRequest(it.role.orEmpty(), it.content.orEmpty()) }
        reply = ChatMessageData(role = "assistant", content = "", aiId = aiId).also(::add)
        complete(aiId.toString(), messages, chatId, turnRecordId)
    }

    protected fun chunk(piece: ChatRecordData) {
        val current = reply ?: return
        current.content += piece.content.orEmpty()
        adapter.changed(current)
    }

    /** A whole reply: the next role answers, or the turn is over. */
    protected fun replied(whole: ChatRecordData) {
        val current = reply ?: return
        current.content = whole.content
        current.id = whole.recordId
        adapter.changed(current)
        if (turnRecordId.isEmpty()) turnRecordId = whole.recordId.orEmpty()
        reply = null
        if (queue.isEmpty()) answered() else next()
    }

    override fun failed(message: String) {
        reply?.let(adapter::remove)
        reply = null
        queue.clear()
        if (turnRecordId.isEmpty()) return super.failed(message)
        answered()
        ToastUtil.showMessage(message)
    }
}
