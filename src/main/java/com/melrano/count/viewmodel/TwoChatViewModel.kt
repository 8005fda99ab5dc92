/*
 * Exposes chat-screen operations to the UI: each public method starts one repository call and
 * publishes the outcome through its own LiveData field. Most calls run through the inherited
 * launchRequest and send any error to errorState. chatCompletions collects a streamed reply,
 * forwarding every chunk and then one assembled record. behaviorAdd runs outside that path and
 * discards failures.
 */
package com.melrano.count.viewmodel

import androidx.lifecycle.MutableLiveData

import com.melrano.count.common.base.BaseViewModel
import com.melrano.count.data.api.MessageListRequest
import com.melrano.count.data.model.remote.chat.ChatCountData
import com.melrano.count.data.model.remote.chat.ChatRecordData
import com.melrano.count.data.model.remote.chat.ChatRoomData
import com.melrano.count.data.model.remote.user.AIHistoryData
import com.melrano.count.data.repository.BehaviorRepository
import com.melrano.count.data.repository.ChatRepository
import com.melrano.count.data.repository.ContentRepository
import com.melrano.count.data.repository.SystemRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TwoChatViewModel : BaseViewModel() {

    /**
     * Each repository is created lazily on its first use, so methods that are never called never
     * build their repository.
     */
    private val chatRepository by lazy { ChatRepository() }
    private val contentRepository by lazy { ContentRepository() }
    private val behaviorRepository by lazy { BehaviorRepository() }
    private val systemRepository by lazy { SystemRepository() }

    /**
     * Receives every streamed piece as it arrives; postValue keeps only the newest pending value,
     * so an observer can miss chunks that arrive close together.
     */
    val chatCompletionsChunk = MutableLiveData<ChatRecordData>()
    /**
     * Gets the same assembled record object that is also posted to finalChatRecord.
     */
    val chatCompletionsFullResult = MutableLiveData<ChatRecordData>()
    /** 流完成后最终记录 */
    val finalChatRecord = MutableLiveData<ChatRecordData>()
    val contentAiAdUnlockDetailAddResult = MutableLiveData<Boolean>()
    val behaviorAddResult = MutableLiveData<String>()
    val aiChatAddResult = MutableLiveData<ChatRoomData>()
    val getAiHistoryInfoResult = MutableLiveData<AIHistoryData>()
    val aiChatDetailResult = MutableLiveData<ChatCountData>()
    val submitUserFeedbackResult = MutableLiveData<Boolean>()

    fun chatCompletions(aiAdConfigId: String, messages: List<MessageListRequest>, chatId: String, recordId: String, chatScene: String) {
        // Blank-content messages are dropped before sending; for example, messages "hi", "  " and
        // "ok" send only two.
        val validMessages = messages.filterNotNull().filter { it.content.isNotBlank() }
        launchRequest(
            request = {
                val fullContent = StringBuilder()
                var lastRecordId: String? = null
                var finalChatId: String? = null
                chatRepository.chatCompletions(aiAdConfigId, validMessages, chatId, recordId, chatScene).collect { chunk ->
                    chunk.content?.let { fullContent.append(it) }
                    // The last non-null id wins: chunks carrying recordId "a", null, then "b"
                    // leave "b", and a stream with no ids leaves null.
                    chunk.recordId?.let { lastRecordId = it }
                    chunk.chatId?.let { finalChatId = it }
                    // The assembled record is built only after collect returns normally, so an
                    // interrupted stream posts chunks but no full result.
                    chatCompletionsChunk.postValue(chunk)
                }
                val fullResult = ChatRecordData(fullContent.toString(), lastRecordId, finalChatId)
                chatCompletionsFullResult.postValue(fullResult)
                finalChatRecord.postValue(fullResult)
            },
            onError = { errorState.value = it }
        )
    }

    /**
     * Publishes the repository's Boolean result unchanged.
     */
    fun contentAiAdUnlockDetailAdd(aiAdConfigId: String, unlockType: String, groupId: String, unlockScene: String) {
        launchRequest(
            request = {
                contentAiAdUnlockDetailAddResult.value =
                    contentRepository.contentAiAdUnlockDetailAdd(aiAdConfigId, unlockType, groupId, unlockScene)
            },
            onError = { errorState.value = it }
        )
    }

    fun behaviorAdd(triggerPoint: String, behaviorModule: String, behaviorType: String, behaviorTarget: String,
                    behaviorTargetType: String, contentName: String, contentDetail: String, referer: String,
                    behaviorDetail: String) {
        // Fire-and-forget: failures are ignored
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val result = behaviorRepository.behaviorAdd(triggerPoint, behaviorModule, behaviorType, behaviorTarget,
                    behaviorTargetType, contentName, contentDetail, referer, behaviorDetail)
                // On failure nothing is posted, so observers of behaviorAddResult see no change
                // rather than an error.
                behaviorAddResult.postValue(result)
            } catch (_: Exception) { }
        }
    }

    fun aiChatAdd(sceneId: String, aiId: String) {
        launchRequest(
            request = {
                aiChatAddResult.value = chatRepository.aiChatAdd(sceneId, aiId)
            },
            onError = { errorState.value = it }
        )
    }

    fun getAiHistoryInfo(pageNum: Int, pageSize: Int, chatId: String) {
        launchRequest(
            request = {
                getAiHistoryInfoResult.value = chatRepository.getAiHistoryInfo(pageNum, pageSize, chatId = chatId)
            },
            onError = { errorState.value = it }
        )
    }

    /**
     * id is forwarded as is, and the resulting ChatCountData replaces any earlier value in
     * aiChatDetailResult.
     */
    fun aiChatDetail(id: String) {
        launchRequest(
            request = {
                aiChatDetailResult.value = chatRepository.aiChatDetail(id)
            },
            onError = { errorState.value = it }
        )
    }

    /** 灵感回复（由场景对话的最后一条消息生成） */
    val inspireResult = MutableLiveData<List<String>>()

    fun inspireReplies(chatId: String) = launchRequest(request = {
        inspireResult.value = chatRepository.inspireReplies(chatId, false)
    }, onError = { errorState.value = it })

    /**
     * As with the other launchRequest methods, a failure sets errorState and leaves
     * submitUserFeedbackResult untouched.
     */
    fun submitUserFeedback(aiTask: String, interactiveScene: String, chatCelebrity: String) {
        launchRequest(
            request = {
                submitUserFeedbackResult.value = systemRepository.submitUserFeedback(aiTask, interactiveScene, chatCelebrity)
            },
            onError = { errorState.value = it }
        )
    }
}
