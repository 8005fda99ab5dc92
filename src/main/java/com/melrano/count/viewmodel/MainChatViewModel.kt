/*
 * Backs the one-to-one chat screen. Each public method starts one request through the inherited
 * load, or through launchRequest, and writes the answer into its own MutableLiveData for the
 * screen to observe. Two lazily built repositories serve every call, and no method reads a value
 * that another one stored. The streamed reply differs from the one-result pattern: it updates
 * replyText many times, then finalChatRecord once. Both history calls use the same page size.
 */
package com.melrano.count.viewmodel

import androidx.lifecycle.MutableLiveData
import com.melrano.count.data.api.MessageListRequest
import com.melrano.count.data.api.SingleChatRequest
import com.melrano.count.data.model.remote.chat.AIDetailsData
import com.melrano.count.data.model.remote.chat.ChatBubbleItemData
import com.melrano.count.data.model.remote.chat.ChatSettingsData
import com.melrano.count.data.model.remote.chat.ChatRecordData
import com.melrano.count.data.model.remote.chat.IntimacyAddData
import com.melrano.count.data.model.remote.chat.LoveRecordGenerateData
import com.melrano.count.data.model.remote.chat.SingleChatData
import com.melrano.count.data.model.remote.role.AlbumListData
import com.melrano.count.data.model.remote.user.AIHistoryData
import com.melrano.count.data.repository.ChatRepository
import com.melrano.count.data.repository.ContentRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URL

/**
 * 单聊页：角色详情、记录、流式回复、转账、朗读、亲密度、聊天模式、恋爱记录与换装。
 */
class MainChatViewModel : SessionViewModel() {

    private val chatRepository by lazy { ChatRepository() }
    private val contentRepository by lazy { ContentRepository() }

    val aiDetailsResult = MutableLiveData<AIDetailsData>()
    val historyResult = MutableLiveData<AIHistoryData>()
    val olderHistoryResult = MutableLiveData<AIHistoryData>()
    /** The reply so far while it streams. */
    val replyText = MutableLiveData<String>()
    val finalChatRecord = MutableLiveData<ChatRecordData>()
    /** Why the last message got no reply (also in errorState). */
    val chatError = MutableLiveData<String>()
    val singleChatResult = MutableLiveData<SingleChatData>()
    val ttsAudio = MutableLiveData<ByteArray>()
    val aiIntimacyAddResult = MutableLiveData<IntimacyAddData>()
    val intimacyBoostResult = MutableLiveData<Boolean>()
    val contentAiAdUnlockDetailAddResult = MutableLiveData<Boolean>()
    val chatModeResult = MutableLiveData<Int>()
    val loveRecordResult = MutableLiveData<LoveRecordGenerateData>()
    val albumResult = MutableLiveData<List<AlbumListData>>()
    val dressChangeResult = MutableLiveData<Boolean>()
    val chatSettingsResult = MutableLiveData<ChatSettingsData>()
    /** The bubble in use with the role, null for the plain one. */
    val bubbleResult = MutableLiveData<ChatBubbleItemData?>()
    val callNameResult = MutableLiveData<Boolean>()

    /** 角色详情（含亲密度） */
    fun characterDetail(aiAdConfigId: String) = load { aiDetailsResult.value = chatRepository.getAiAdConfig(aiAdConfigId) }

    /**
     * Always asks for page 1 with PAGE_SIZE. The repository takes page and size before the id
     * here, which is the reverse of singleChatHistory's argument order.
     */
    fun getAiHistoryInfo(aiAdConfigId: String) = load {
        historyResult.value = chatRepository.getAiHistoryInfo(1, PAGE_SIZE, aiAdConfigId)
    }

    /** 更早的第 [pageNum] 页 */
    fun singleChatHistory(aiAdConfigId: String, pageNum: Int) = load {
        // Publishes to olderHistoryResult rather than historyResult, so loading an older page
        // never overwrites the value holding the first page.
        olderHistoryResult.value = chatRepository.singleChatHistory(aiAdConfigId, pageNum, PAGE_SIZE)
    }

    /** Sends [messages] and publishes the reply as it grows, then the whole record. */
    fun chatCompletions(aiAdConfigId: String, messages: List<MessageListRequest>, chatScene: String, model: String) = launchRequest({
        // Accumulates the whole reply. Each chunk carries only a piece, but replyText always gets
        // the full text so far. Example: chunks "Hi", then one with no content but recordId "r1",
        // then " there" publish "Hi", "Hi", "Hi there". The final record is then ("Hi there",
        // "r1", the last chatId seen).
        val text = StringBuilder()
        var recordId: String? = null
        var chatId: String? = null
        chatRepository.chatCompletions(aiAdConfigId, messages, "", "", chatScene, model).collect {
            it.content?.let(text::append)
            // Each id keeps the last non-null value seen, so a chunk without one does not erase an
            // earlier one.
            recordId = it.recordId ?: recordId
            chatId = it.chatId ?: chatId
            replyText.value = text.toString()
        }
        // Reached only after the flow completes. If collect throws, no final record is published
        // and the failure callback below runs instead.
        finalChatRecord.value = ChatRecordData(text.toString(), recordId, chatId)
    }) {
        chatError.value = it
        errorState.value = it
    }

    fun singleChatCompletions(
        roleId: Int, text: String, messageType: Int = 1, transferAmount: Double = 0.0, transferRemark: String = "",
        v5OperationId: String = "", v5ResourceId: String? = null,
    ) = load {
        // The defaults describe a plain message: messageType 1, zero amount, empty remark and
        // operation id, and a null resource id. Callers override only the fields they need.
        singleChatResult.value = chatRepository.singleChatCompletions(
            SingleChatRequest(roleId, text, messageType, transferAmount, transferRemark, v5OperationId, v5ResourceId)
        )
    }

    /** 朗读：取得音频地址后下载为字节 */
    fun chatTts(aiId: String, content: String, recordId: String) = load {
        // A null fileUrl ends the request quietly: ttsAudio is left unchanged and no error is
        // reported.
        val url = chatRepository.chatTts(aiId, content, recordId, "1").fileUrl ?: return@load
        // The blocking download runs on Dispatchers.IO, and the whole file is held in memory.
        // withContext returns to the request's own dispatcher before ttsAudio is assigned.
        ttsAudio.value = withContext(Dispatchers.IO) { URL(url).readBytes() }
    }

    fun aiIntimacyAdd(aiAdConfigId: String, type: String) = load {
        aiIntimacyAddResult.value = chatRepository.aiIntimacyAdd(aiAdConfigId, type)
    }

    fun intimacyBoostByAd(aiAdConfigId: String, adGroupId: String) = load {
        // A non-numeric id is sent as 0. The repository's return value is dropped, and true is
        // published only after the call returns without throwing.
        contentRepository.intimacyBoostByAd(aiAdConfigId.toIntOrNull() ?: 0, adGroupId)
        intimacyBoostResult.value = true
    }

    fun contentAiAdUnlockDetailAdd(aiAdConfigId: String, unlockType: String, groupId: String, unlockScene: String) = load {
        contentAiAdUnlockDetailAddResult.value =
            contentRepository.contentAiAdUnlockDetailAdd(aiAdConfigId, unlockType, groupId, unlockScene)
    }

    /** 角色当前的聊天模式 */
    fun chatModeGet(aiId: Int) = load { chatModeResult.value = contentRepository.chatModeGet(aiId).chatMode }

    /**
     * Both chatModeGet and chatModeSave publish to chatModeResult. After a save, observers
     * therefore see the mode the server returned, not the one requested.
     */
    fun chatModeSave(aiId: Int, mode: Int) = load { chatModeResult.value = contentRepository.chatModeSave(aiId, mode).chatMode }

    fun loveRecordGenerate(aiAdConfigId: String) = load { loveRecordResult.value = chatRepository.loveRecordGenerate(aiAdConfigId) }

    fun privateAlbumList(aiId: Int) = load { albumResult.value = contentRepository.privateAlbumList(aiId) }

    fun dressChangeSave(aiId: Int, albumId: Int) = load { dressChangeResult.value = contentRepository.dressChangeSave(aiId, albumId) }

    /** 角色对用户的专属称呼 */
    fun exclusiveCallNameSave(aiAdConfigId: String, callName: String) = load {
        callNameResult.value = chatRepository.exclusiveCallNameSave(aiAdConfigId, callName)
    }

    fun chatSettingsGet(aiId: Int) = load { chatSettingsResult.value = chatRepository.chatSettingsGet(aiId) }

    /**
     * The role id is widened to Long for the bubble list. The first item flagged equipped wins; an
     * empty list, or a list with none equipped, gives null.
     */
    fun equippedBubble(aiId: Int) = load { bubbleResult.value = chatRepository.chatBubbleList(aiId.toLong()).firstOrNull { it.equipped } }

    companion object {
        /**
         * Shared by both history calls, so the first page and the older pages keep the same
         * boundaries.
         */
        const val PAGE_SIZE = 20
    }
}
