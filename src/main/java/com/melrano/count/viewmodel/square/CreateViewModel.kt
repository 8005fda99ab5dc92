package com.melrano.count.viewmodel.square

import androidx.lifecycle.MutableLiveData
import com.melrano.count.common.base.BaseViewModel
import com.melrano.count.data.model.remote.chat.AIDetailsData
import com.melrano.count.data.model.remote.square.CustomCreatePermissionData
import com.melrano.count.data.model.remote.square.CustomRoleDetailData
import com.melrano.count.data.model.remote.square.MultiSceneCreateData
import com.melrano.count.data.repository.SceneRepository
import com.melrano.count.data.repository.SquareRepository
import com.melrano.count.manage.BehaviorTracker

/**
 * 创建多人场景与自创角色
 */
class CreateViewModel : BaseViewModel() {

    private val squareRepository by lazy { SquareRepository() }
    private val sceneRepository by lazy { SceneRepository() }

    val intimacyListResult = MutableLiveData<List<AIDetailsData>>()
    val multiSceneCreateResult = MutableLiveData<MultiSceneCreateData>()
    /** The message of a failed scene creation. */
    val multiSceneCreateError = MutableLiveData<String>()
    val customCreatePermissionResult = MutableLiveData<CustomCreatePermissionData>()
    /** The created role, read back by its id. */
    val customRoleDetailResult = MutableLiveData<CustomRoleDetailData>()

    fun intimacyList(celebrity: String, gender: Int?) =
        launchRequest({ intimacyListResult.value = sceneRepository.intimacyList(celebrity, gender) }) { errorState.value = it }

    fun multiSceneCreate(desc: String, roleIds: List<Int?>, operationId: String, resourceId: String?) = launchRequest({
        multiSceneCreateResult.value = squareRepository.v5MultiSceneCreate(desc, roleIds, operationId, resourceId)
    }) { multiSceneCreateError.value = it }

    fun customCreatePermission() =
        launchRequest({ customCreatePermissionResult.value = squareRepository.customCreatePermission() }) { errorState.value = it }

    /** 创建角色，再按 id 读取其详情 */
    fun customRoleCreate(aiName: String, gender: Int, persona: String) = launchRequest({
        val role = squareRepository.customRoleCreateV5(aiName, gender, persona)
        customRoleDetailResult.value = squareRepository.customRoleDetail(role.roleId.toString())
    }) { errorState.value = it }

    /** 行为埋点（后台发送，失败忽略） */
    fun behaviorAdd(
        triggerPoint: String, behaviorModule: String, behaviorType: String, behaviorTarget: String,
        behaviorTargetType: String, contentName: String, contentDetail: String, referer: String, behaviorDetail: String
    ) = BehaviorTracker.add(
        triggerPoint, behaviorModule, behaviorType, behaviorTarget, behaviorTargetType, contentName, contentDetail, referer, behaviorDetail
    )
}
