/*
 * Sends requests to three repositories and publishes each reply through its own LiveData.
 * Behaviour reports run in a coroutine on the IO dispatcher and drop failures. Scene list,
 * intimacy list and feedback calls go through the inherited launchRequest and route errors to
 * errorState.
 */
package com.melrano.count.viewmodel

import androidx.lifecycle.MutableLiveData
import com.melrano.count.common.base.BaseViewModel
import com.melrano.count.data.model.remote.chat.AIDetailsData
import com.melrano.count.data.model.remote.scene.SceneListData
import com.melrano.count.data.repository.BehaviorRepository
import com.melrano.count.data.repository.SceneRepository
import com.melrano.count.data.repository.SystemRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SceneListViewModel : BaseViewModel() {
    /**
     * Each repository is built only on first use, so a screen that never calls its method never
     * creates it.
     */
    private val behaviorRepository by lazy{ BehaviorRepository() }
    private val sceneRepository by lazy{ SceneRepository() }
    private val systemRepository by lazy{ SystemRepository() }

    /**
     * Holds the string returned by a behaviour report; it is set only on success.
     */
    val behaviorAddResult = MutableLiveData<String>()
    // 明星场景列表
    val aiSceneListResult = MutableLiveData<SceneListData>()
    // 明星亲密度列表
    val intimacyListResult = MutableLiveData<List<AIDetailsData>>()
    // 意见反馈
    val submitUserFeedbackResult = MutableLiveData<Boolean>()



    fun behaviorAdd(triggerPoint: String, behaviorModule:String, behaviorType:String,
                    behaviorTarget:String, behaviorTargetType:String,contentName:String,
                    contentDetail:String,referer:String,behaviorDetail:String){
        // This is launched directly rather than through launchRequest, so its errors never reach
        // errorState.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val response = behaviorRepository.behaviorAdd(triggerPoint,
                    behaviorModule ,behaviorType,behaviorTarget,
                    behaviorTargetType ,contentName,contentDetail,
                    referer ,behaviorDetail)
                // postValue is needed because this runs on an IO thread, where LiveData forbids
                // setting value.
                behaviorAddResult.postValue(response)
            }catch (e: Exception){
                // Failures of behaviour reporting are ignored
            }

        }
    }

    /**
     * 获取场景列表
     */
    fun aiSceneList(current: Int,size: Int,sceneType: String, gender: Int) {
        // Observers update only if the request completes; a thrown error goes to errorState
        // instead.
        launchRequest(
            request = {
                aiSceneListResult.value = sceneRepository.aiSceneList(current, size,sceneType, gender)
            },
            onError = { errorState.value = it }
        )
    }
    /**
     * 获取明星对应亲密度
     */
    fun intimacyList(celebrity: String, gender: Int) {
        // Each success replaces the whole list, and a failure leaves the previous list in place.
        launchRequest(
            request = {
                intimacyListResult.value = sceneRepository.intimacyList(celebrity, gender)
            },
            onError = { errorState.value = it }
        )
    }

    /**
     * 意见反馈
     */
    fun submitUserFeedback(aiTask: String, interactiveScene: String, chatCelebrity: String) {
        // The repository's Boolean is published as is, so observers should check it as well as
        // errorState.
        launchRequest(
            request = {
                    submitUserFeedbackResult.value = systemRepository.submitUserFeedback(aiTask, interactiveScene, chatCelebrity)
            },
            onError = { errorState.value = it }
        )
    }

}
