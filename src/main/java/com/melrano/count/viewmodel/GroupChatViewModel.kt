/*
 * Every call runs through load, which sends failures to errorState, and passes the story flag to
 * each room request, so story must be set before calling. room posts the room and then its history
 * in one request sequence. send posts only the replies, converted to messages; a null reply list
 * yields an empty result.
 */
package com.melrano.count.viewmodel

import androidx.lifecycle.MutableLiveData
import com.melrano.count.common.base.BaseViewModel
import com.melrano.count.data.model.remote.chat.ChatMessageData
import com.melrano.count.data.model.remote.chat.MultiChatRoomData
import com.melrano.count.data.repository.ChatRepository
import com.melrano.count.data.repository.ContentRepository
import com.melrano.count.manage.BehaviorTracker

/**
 * A created scene's group room or, with [story], a story's room: the room, its history, a message
 * and the roles' replies to it, and inspire replies.
 */
class GroupChatViewModel : BaseViewModel() {

    private val chatRepository by lazy { ChatRepository() }
    private val contentRepository by lazy { ContentRepository() }

    /**
     * Read at each call, not captured, so changing it between calls switches which kind of room
     * later requests use.
     */
    var story = false
    val roomResult = MutableLiveData<MultiChatRoomData>()
    val historyResult = MutableLiveData<List<ChatMessageData>>()
    val sendResult = MutableLiveData<List<ChatMessageData>>()
    val inspireResult = MutableLiveData<List<String>>()
    val contentAiAdUnlockDetailAddResult = MutableLiveData<Boolean>()

    private fun load(request: suspend () -> Unit) = launchRequest(request) { errorState.value = it }

    fun room(roomId: String) = load {
        roomResult.value = chatRepository.room(roomId, story)
        // History is capped at 50 messages, each converted with toMessage; it is posted only after
        // the room fetch has succeeded.
        historyResult.value = chatRepository.roomHistory(roomId, 50, story).map { it.toMessage() }
    }

    fun send(roomId: String, content: String) = load {
        // The sent message itself is not in the result, only the roles' replies.
        sendResult.value = chatRepository.roomSend(roomId, content, story).replies.orEmpty().map { it.toMessage() }
    }

    fun inspireReplies(roomId: String) = load { inspireResult.value = chatRepository.inspireReplies(roomId, story) }

    /**
     * Posts the repository's boolean as is.
     */
    fun contentAiAdUnlockDetailAdd(aiAdConfigId: String, unlockType: String, groupId: String, unlockScene: String) = load {
        contentAiAdUnlockDetailAddResult.value = contentRepository.contentAiAdUnlockDetailAdd(aiAdConfigId, unlockType, groupId, unlockScene)
    }

    /** 行为埋点（后台发送，失败忽略） */
    fun behaviorAdd(
        triggerPoint: String, behaviorModule: String, behaviorType: String, behaviorTarget: String,
        behaviorTargetType: String, contentName: String, contentDetail: String, referer: String, behaviorDetail: String
    ) = BehaviorTracker.add(
        triggerPoint, behaviorModule, behaviorType, behaviorTarget, behaviorTargetType, contentName, contentDetail, referer, behaviorDetail
    )
}
