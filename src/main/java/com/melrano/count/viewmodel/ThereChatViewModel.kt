/*
 * Connects chat screens to four repositories: each public method starts one request and publishes
 * its outcome in a matching LiveData for observers to watch. Streaming chat collects a flow of
 * chunks and posts each chunk as it arrives. When the flow ends, it posts one merged record built
 * from all the chunks. Most requests go through launchRequest, whose onError lambda writes the
 * failure to errorState. Behavior logging instead runs on its own coroutine and drops failures.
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

import kotlinx.coroutines.launch

/**
 * Each result LiveData keeps only the latest value, so a repeated call replaces the previous
 * outcome rather than adding to it.
 */
class ThereChatViewModel : BaseViewModel() {

    /**
     * Each repository is created on first use and then reused by every later call on this view
     * model.
     */
    private val chatRepository by lazy { ChatRepository() }
    private val contentRepository by lazy { ContentRepository() }
    private val behaviorRepository by lazy { BehaviorRepository() }
    private val systemRepository by lazy { SystemRepository() }

    // 流式对话结果（每次新片段都会更新）
    val chatCompletionsChunk = MutableLiveData<ChatRecordData>()

    // 流式对话完整结果（拼接全部内容）
    val chatCompletionsFullResult = MutableLiveData<ChatRecordData>()

    // 最终聊天记录（所有内容拼接完成后）
    val finalChatRecord = MutableLiveData<ChatRecordData>()

    // AI互动广告解锁记录添加
    val contentAiAdUnlockDetailAddResult = MutableLiveData<Boolean>()

    /**
     * Set only when behaviorAdd succeeds; its failures never reach errorState.
     */
    val behaviorAddResult = MutableLiveData<String>()

    // AI聊天创建
    val aiChatAddResult = MutableLiveData<ChatRoomData>()

    // 获取AI聊天信息
    val getAiHistoryInfoResult = MutableLiveData<AIHistoryData>()

    // AI聊天详细
    val aiChatDetailResult = MutableLiveData<ChatCountData>()

    // 用户互动反馈结果
    val submitUserFeedbackResult = MutableLiveData<Boolean>()

    // 流式对话
    fun chatCompletions(
        aiAdConfigId: String,
        messages: List<MessageListRequest>,
        chatId: String,
        recordId: String,
        chatScene: String
    ) {
        // The repository receives only messages with non-blank content; for example, of "hi", "  "
        // and "", only "hi" is sent.
        val validMessages = messages.filterNotNull().filter { it.content.isNotBlank() }
        // The builder and ids are local to the block, so every call starts empty. For example,
        // chunks "Hel" and "lo" yield the content "Hello", which is posted to both finalChatRecord
        // and chatCompletionsFullResult only after the flow completes.
        launchRequest(request = {
            val resultBuilder = StringBuilder()
            var currentRecordId: String? = null
            var currentChatId: String? = null
            chatRepository.chatCompletions(
                aiAdConfigId,
                validMessages,
                chatId,
                recordId,
                chatScene
            ).collect { chunk ->
                chunk.content?.let { resultBuilder.append(it) }
                // A chunk without an id keeps the last one seen, so the final record carries the
                // most recent non-null recordId and chatId; if no chunk has one, it stays null.
                currentRecordId = chunk.recordId ?: currentRecordId
                currentChatId = chunk.chatId ?: currentChatId
                // postValue delivers only the latest pending value to the main thread, so fast
                // chunks can reach observers merged; only the final record is certain to hold the
                // full text.
                chatCompletionsChunk.postValue(chunk)
            }
            val finalRecord = ChatRecordData(
                content = resultBuilder.toString(),
                recordId = currentRecordId,
                chatId = currentChatId
            )
            finalChatRecord.postValue(finalRecord)
            chatCompletionsFullResult.postValue(finalRecord)
        }, onError = {
            errorState.value = it
        })
    }

    // AI互动广告解锁记录添加
    fun contentAiAdUnlockDetailAdd(
        aiAdConfigId: String,
        unlockType: String,
        groupId: String,
        unlockScene: String
    ) {
        // The repository's Boolean is stored as returned, so observers must check for false
        // themselves.
        launchRequest(request = {
            contentAiAdUnlockDetailAddResult.value =
                contentRepository.contentAiAdUnlockDetailAdd(
                    aiAdConfigId,
                    unlockType,
                    groupId,
                    unlockScene
                )
        },
            onError = {
                errorState.value = it
            })
    }

    /**
     * GlobalScope is not cancelled along with the view model, so the submission can finish after
     * the screen is gone.
     */
    fun behaviorAdd(
        triggerPoint: String,
        behaviorModule: String,
        behaviorType: String,
        behaviorTarget: String,
        behaviorTargetType: String,
        contentName: String,
        contentDetail: String,
        referer: String,
        behaviorDetail: String
    ) {
        // 异步静默提交，不影响主流程
        kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            // Catching Exception keeps a failed submission from reaching errorState or the caller.
            try {
                val result = behaviorRepository.behaviorAdd(
                    triggerPoint = triggerPoint,
                    behaviorModule = behaviorModule,
                    behaviorType = behaviorType,
                    behaviorTarget = behaviorTarget,
                    behaviorTargetType = behaviorTargetType,
                    contentName = contentName,
                    contentDetail = contentDetail,
                    referer = referer,
                    behaviorDetail = behaviorDetail
                )
                // postValue is needed here because this code runs on an IO thread, not the main
                // thread.
                behaviorAddResult.postValue(result)
            } catch (e: Exception) {
                // 失败时静默忽略
            }
        }
    }

    fun aiChatAdd(sceneId: String, aiId: String) {
        launchRequest(request = {
            aiChatAddResult.value = chatRepository.aiChatAdd(sceneId, aiId)
        }, onError = {
            errorState.value = it
        })
    }

    /**
     * pageNum and pageSize are passed through unchanged.
     */
    fun getAiHistoryInfo(
        pageNum: Int,
        pageSize: Int,
        chatId: String
    ) {
        // Each page replaces the previous value, so any merging of pages is left to the observer.
        launchRequest(request = {
            getAiHistoryInfoResult.value = chatRepository.getAiHistoryInfo(pageNum, pageSize, chatId = chatId)
        }, onError = {
            errorState.value = it
        })
    }

    /**
     * Loads one chat's details by its id into aiChatDetailResult.
     */
    fun aiChatDetail(id: String) {
        launchRequest(
            request = {
                aiChatDetailResult.value = chatRepository.aiChatDetail(id)
            },
            onError = {
                errorState.value = it
            }
        )
    }

    // 灵感回复（由场景对话的最后一条消息生成）
    val inspireResult = MutableLiveData<List<String>>()

    fun inspireReplies(chatId: String) = launchRequest(request = {
        inspireResult.value = chatRepository.inspireReplies(chatId, false)
    }, onError = { errorState.value = it })

    // 用户互动反馈
    fun submitUserFeedback(aiTask: String, interactiveScene: String, chatCelebrity: String) {
        // The three feedback fields are forwarded as given, and the repository's Boolean is
        // published unchanged.
        launchRequest(
            request = {
                submitUserFeedbackResult.value = systemRepository.submitUserFeedback(aiTask, interactiveScene, chatCelebrity)
            },
            onError = {
                errorState.value = it
            }
        )
    }
}
