/*
 * Backs a chat-history screen. Each public method makes one repository call and publishes the
 * result to its own LiveData field for observers. Three calls go through launchRequest from
 * BaseViewModel, and their failures go to the shared errorState. The tracking call instead runs on
 * GlobalScope with the IO dispatcher, so it is not tied to this view model's lifetime, and its
 * failures are dropped.
 */
package com.melrano.count.viewmodel

import androidx.lifecycle.MutableLiveData

import com.melrano.count.common.base.BaseViewModel
import com.melrano.count.data.model.remote.chat.IntimacyAddData
import com.melrano.count.data.model.remote.chat.LastRecordData
import com.melrano.count.data.repository.BehaviorRepository
import com.melrano.count.data.repository.ChatRepository
import com.melrano.count.data.repository.ContentRepository
import com.melrano.count.data.repository.SystemRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * @description 历史聊天记录
 */
class ChatRecordViewModel : BaseViewModel() {
    /**
     * Each repository is created only on first access, so a screen that never calls a method never
     * builds its repository.
     */
    private val chatRepository by lazy { ChatRepository() }
    private val contentRepository by lazy { ContentRepository() }
    private val systemRepository by lazy { SystemRepository() }
    private val behaviorRepository by lazy { BehaviorRepository() }


    val contentAiAdUnlockDetailAddResult = MutableLiveData<Boolean>()

    val behaviorAddResult = MutableLiveData<String>()

    val lastMessagePageResult = MutableLiveData<LastRecordData>()

    val submitUserFeedbackResult = MutableLiveData<Boolean>()

    val aiIntimacyAddResult = MutableLiveData<IntimacyAddData>()

    /**
     * 行为埋点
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
        // GlobalScope is not cancelled when this view model is cleared, so the request can finish
        // after the screen is gone.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val result = behaviorRepository.behaviorAdd(
                    triggerPoint,
                    behaviorModule,
                    behaviorType,
                    behaviorTarget,
                    behaviorTargetType,
                    contentName,
                    contentDetail,
                    referer,
                    behaviorDetail
                )
                // postValue is used because this runs on an IO thread, where setting value would
                // throw. On any exception the result is never posted.
                behaviorAddResult.postValue(result)
            } catch (e: Exception) {
                // 埋点失败时忽略
            }
        }
    }

    /**
     * 分页获取最近聊天记录
     */
    fun lastMessagePage(pageNum: Int, pageSize: Int) {
        launchRequest(
            {
                // Setting value directly is allowed by LiveData only on the main thread.
                lastMessagePageResult.value = chatRepository.lastMessagePage(pageNum, pageSize)
            }, {
                // Failures from all three launchRequest calls land in the same errorState, so
                // observers cannot tell which call failed.
                errorState.value = it
            }
        )
    }


    /**
     * Follows the same pattern, with a Boolean outcome.
     */
    fun submitUserFeedback(aiTask: String, interactiveScene: String, chatCelebrity: String) {
        launchRequest(
            {
                submitUserFeedbackResult.value = systemRepository.submitUserFeedback(aiTask, interactiveScene, chatCelebrity)
            }, {
                errorState.value = it
            }
        )
    }

    /**
     * Same pattern; the returned IntimacyAddData goes to aiIntimacyAddResult.
     */
    fun aiIntimacyAdd(aiId: String, intimacyType: String) {
        launchRequest(
            {
                aiIntimacyAddResult.value = chatRepository.aiIntimacyAdd(aiId, intimacyType)
            }, {
                errorState.value = it
            }
        )
    }

}
