/*
 * Uses load from SessionViewModel for the tag, permission and unlock requests, each result going
 * to its own LiveData. Only the guide submission bypasses load and runs on a global scope.
 */
package com.melrano.count.viewmodel

import androidx.lifecycle.MutableLiveData
import com.melrano.count.data.model.remote.role.GuideHobbyTagV5Data
import com.melrano.count.data.model.remote.role.GuidePreferenceV5Data
import com.melrano.count.data.model.remote.square.CustomCreatePermissionData
import com.melrano.count.data.repository.ContentRepository
import com.melrano.count.data.repository.SquareRepository
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 新用户引导：兴趣标签、引导提交与自创角色解锁。
 */
class GuidanceViewModel : SessionViewModel() {

    private val contentRepository by lazy { ContentRepository() }
    private val squareRepository by lazy { SquareRepository() }

    val guideSubmitV5Result = MutableLiveData<GuidePreferenceV5Data>()
    val guideHobbyTagsByGenderResult = MutableLiveData<List<GuideHobbyTagV5Data>>()
    val customCreatePermissionResult = MutableLiveData<CustomCreatePermissionData>()
    val customRoleUnlockResult = MutableLiveData<Boolean>()

    /** 兴趣标签；[gender] 1 男，2 女 */
    fun guideHobbyTagsByGender(gender: Int) = load {
        guideHobbyTagsByGenderResult.value = contentRepository.guideHobbyTagsByGender(gender)
    }

    /**
     * 提交引导偏好。The screens leave right after submitting, so the request runs on GlobalScope
     * and is not cancelled with this view model.
     */
    @OptIn(DelicateCoroutinesApi::class)
    fun guideSubmitV5(gender: Int, tagIds: List<Long>?, character: String, hobby: String, type: Int) {
        // On the Main dispatcher the LiveData values are set directly; the result is posted even
        // after this view model is cleared.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                guideSubmitV5Result.value = contentRepository.guideSubmitV5(gender, tagIds, character, hobby, type)
            } catch (e: Exception) {
                // A null message falls back to the exception's class name, so errorState never
                // receives null.
                errorState.value = e.message ?: e.javaClass.simpleName
            }
        }
    }

    /** 是否还需看广告解锁自创角色 */
    fun customCreatePermission() = load {
        // Posts the permission data as returned by the repository.
        customCreatePermissionResult.value = squareRepository.customCreatePermission()
    }

    /** 看完广告组 [adGroupId] 后解锁自创角色；结果 true 表示已解锁 */
    fun customRoleUnlock(adGroupId: String) = load {
        // Posts the repository's boolean as is.
        customRoleUnlockResult.value = squareRepository.customRoleUnlock(adGroupId)
    }
}
