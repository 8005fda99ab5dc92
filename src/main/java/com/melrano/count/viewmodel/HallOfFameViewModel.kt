/*
 * Loads a hall-of-fame page, reports user behavior, submits feedback and records ad unlocks,
 * publishing each server reply in its own LiveData. The three request methods go through the base
 * class's launchRequest and send failures to errorState. behaviorAdd instead runs on its own IO
 * coroutine and drops failures silently.
 */
package com.melrano.count.viewmodel

import androidx.lifecycle.MutableLiveData
import com.melrano.count.common.base.BaseViewModel
import com.melrano.count.data.model.remote.ranking.HallOfFameData
import com.melrano.count.data.repository.BehaviorRepository
import com.melrano.count.data.repository.ContentRepository
import com.melrano.count.data.repository.SystemRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 名人堂 ViewModel。
 */
class HallOfFameViewModel : BaseViewModel() {

    /**
     * Each repository is built only when a method first uses it.
     */
    private val behaviorRepository: BehaviorRepository by lazy { BehaviorRepository() }
    private val contentRepository: ContentRepository by lazy { ContentRepository() }
    private val systemRepository: SystemRepository by lazy { SystemRepository() }

    val behaviorAddResult = MutableLiveData<String>()
    val celebrityHallResult = MutableLiveData<HallOfFameData?>()
    val submitUserFeedbackResult = MutableLiveData<Boolean>()
    val contentAiAdUnlockDetailAddResult = MutableLiveData<Boolean>()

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
        // GlobalScope is not tied to this ViewModel, so the report keeps running even after the
        // screen is gone.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val res = behaviorRepository.behaviorAdd(
                    triggerPoint, behaviorModule, behaviorType, behaviorTarget,
                    behaviorTargetType, contentName, contentDetail, referer, behaviorDetail
                )
                // postValue is used because this runs on an IO thread, where assigning value
                // directly would throw; if the call throws, this line is skipped and observers get
                // nothing.
                behaviorAddResult.postValue(res)
            } catch (_: Exception) {
                // 行为上报失败时忽略异常
            }
        }
    }

    fun celebrityHall(current: Int, size: Int, gender: Int, aiName: String) {
        // A failure leaves celebrityHallResult unchanged and goes to errorState; a null page from
        // the repository reaches observers as a value.
        launchRequest(
            request = { celebrityHallResult.value = contentRepository.celebrityHall(current, size, gender, aiName) },
            onError = { errorState.value = it }
        )
    }

    fun submitUserFeedback(aiTask: String, interactiveScene: String, chatCelebrity: String) {
        launchRequest(
            request = { submitUserFeedbackResult.value = systemRepository.submitUserFeedback(aiTask, interactiveScene, chatCelebrity) },
            onError = { errorState.value = it }
        )
    }

    fun contentAiAdUnlockDetailAdd(aiAdConfigId: String, unlockType: String, groupId: String, unlockScene: String) {
        launchRequest(
            request = {
                contentAiAdUnlockDetailAddResult.value =
                    contentRepository.contentAiAdUnlockDetailAdd(aiAdConfigId, unlockType, groupId, unlockScene)
            },
            onError = { errorState.value = it }
        )
    }
}
