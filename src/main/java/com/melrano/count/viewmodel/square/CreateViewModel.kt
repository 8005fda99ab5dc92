/*
 * Drives scene creation, custom role creation and story entry. Each method runs its repository
 * calls inside one launchRequest and posts the final answer to a LiveData. Two methods chain calls
 * in a fixed order: customRoleCreate creates a role and then reads it back by the returned roleId,
 * and storyEnter saves the role bindings before entering the story. Scene creation sends its
 * failures to multiSceneCreateError, while every other method sends them to errorState.
 */
package com.melrano.count.viewmodel.square

import androidx.lifecycle.MutableLiveData
import com.melrano.count.common.base.BaseViewModel
import com.melrano.count.data.model.remote.chat.AIDetailsData
import com.melrano.count.data.model.remote.square.CustomCreatePermissionData
import com.melrano.count.data.model.remote.square.CustomRoleDetailData
import com.melrano.count.data.model.remote.square.MultiSceneCreateData
import com.melrano.count.data.model.remote.square.StoryDetailData
import com.melrano.count.data.model.remote.square.StoryEnterData
import com.melrano.count.data.api.BindingsItem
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

    /**
     * roleIds may hold nulls and are passed on as given, together with operationId and resourceId,
     * to the v5 create call.
     */
    fun multiSceneCreate(desc: String, roleIds: List<Int?>, operationId: String, resourceId: String?) = launchRequest({
        multiSceneCreateResult.value = squareRepository.v5MultiSceneCreate(desc, roleIds, operationId, resourceId)
    }) { multiSceneCreateError.value = it }

    fun customCreatePermission() =
        launchRequest({ customCreatePermissionResult.value = squareRepository.customCreatePermission() }) { errorState.value = it }

    /** 创建角色，再按 id 读取其详情 */
    fun customRoleCreate(aiName: String, gender: Int, persona: String) = launchRequest({
        // If creation throws, the detail call never runs and the failure goes to errorState, so
        // customRoleDetailResult is set only when both calls succeed.
        val role = squareRepository.customRoleCreateV5(aiName, gender, persona)
        // The numeric roleId is turned into text because the detail lookup takes a String id.
        customRoleDetailResult.value = squareRepository.customRoleDetail(role.roleId.toString())
    }) { errorState.value = it }

    val storyDetailResult = MutableLiveData<StoryDetailData>()
    /** The room of the story entered with the chosen roles. */
    val storyEnterResult = MutableLiveData<StoryEnterData>()

    fun storyDetail(storyId: String) =
        launchRequest({ storyDetailResult.value = squareRepository.storyDetail(storyId) }) { errorState.value = it }

    /** 选定角色（[bindings] 为剧情中的角色与所选角色）后进入剧情 */
    fun storyEnter(storyId: String, bindings: List<BindingsItem>, groupId: String) = launchRequest({
        // The role ids are taken from bindings in their order and sent along with the full
        // bindings. The enter call runs only after this call returns, and does not run if it
        // throws.
        squareRepository.storySelectRoles(storyId, bindings.map { it.roleId }, bindings, groupId)
        storyEnterResult.value = squareRepository.storyEnter(storyId)
    }) { errorState.value = it }

    /** 行为埋点（后台发送，失败忽略） */
    fun behaviorAdd(
        triggerPoint: String, behaviorModule: String, behaviorType: String, behaviorTarget: String,
        behaviorTargetType: String, contentName: String, contentDetail: String, referer: String, behaviorDetail: String
    ) = BehaviorTracker.add(
        triggerPoint, behaviorModule, behaviorType, behaviorTarget, behaviorTargetType, contentName, contentDetail, referer, behaviorDetail
    )
}
