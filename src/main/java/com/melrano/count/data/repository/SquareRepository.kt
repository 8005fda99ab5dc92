/*
 * Exposes the square endpoints of SquareApiService as suspend calls: each builds its request
 * object from plain arguments, passes the service call to BaseRepository's fetch, and returns the
 * typed result. The calls share only the lazily built service, so no call has to come before
 * another. Some request types serve more than one endpoint: multiSceneList sends the same
 * PlazaPopularityRequest as the popularity list, and storyDetail sends the same StoryEnterRequest
 * as storyEnter. storyList wraps its single tag in a list, and customRoleDetail passes its id
 * bare, with no request wrapper.
 */
package com.melrano.count.data.repository

import com.melrano.count.common.base.BaseRepository
import com.melrano.count.data.api.CustomRoleCreateV5Request
import com.melrano.count.data.api.HaremExpandRequest
import com.melrano.count.data.api.PlazaPopularityRequest
import com.melrano.count.data.api.PlazaTagOptionsRequest
import com.melrano.count.data.api.SquareApiService
import com.melrano.count.data.api.BindingsItem
import com.melrano.count.data.api.StoryEnterRequest
import com.melrano.count.data.api.StoryListRequest
import com.melrano.count.data.api.StorySelectRolesRequest
import com.melrano.count.data.api.V5MultiSceneCreateRequest
import com.melrano.count.data.api.config.RetrofitConfig
import com.melrano.count.data.model.remote.square.CustomCreatePermissionData
import com.melrano.count.data.model.remote.square.CustomRoleDetailData
import com.melrano.count.data.model.remote.square.CustomRoleV5Data
import com.melrano.count.data.model.remote.square.MultiSceneCreateData
import com.melrano.count.data.model.remote.square.MultiSceneCreatePermissionData
import com.melrano.count.data.model.remote.square.MultiSceneListData
import com.melrano.count.data.model.remote.square.MultiSceneMyCustomData
import com.melrano.count.data.model.remote.square.PlazaPopularityData
import com.melrano.count.data.model.remote.square.PlazaTagOptionsData
import com.melrano.count.data.model.remote.square.StoryDetailData
import com.melrano.count.data.model.remote.square.StoryEnterData
import com.melrano.count.data.model.remote.square.StoryListData

/**
 * 广场接口：标签与人气榜、多人场景、剧情故事、自创角色。
 */
class SquareRepository : BaseRepository() {

    /**
     * Built by RetrofitConfig on the first call and reused by every later call on this instance;
     * each SquareRepository instance builds its own service.
     */
    private val service by lazy { RetrofitConfig.createService(SquareApiService::class.java) }

    /** 是否还需看广告解锁自创角色 */
    suspend fun customCreatePermission(): CustomCreatePermissionData = fetch { service.customCreatePermission() }

    /** 看完广告组 [groupId] 后解锁自创角色 */
    suspend fun customRoleUnlock(groupId: String): Boolean = fetch { service.customRoleUnlock(HaremExpandRequest(groupId)) }

    /** 创建自创角色，返回其 id */
    suspend fun customRoleCreateV5(aiName: String, gender: Int, persona: String): CustomRoleV5Data =
        fetch { service.customRoleCreateV5(CustomRoleCreateV5Request(aiName, gender, persona)) }

    /**
     * The role id goes to the service as a plain argument, not wrapped in a request body as the
     * other calls do.
     */
    suspend fun customRoleDetail(roleId: String): CustomRoleDetailData = fetch { service.customRoleDetail(roleId) }

    /** [tab] 页签（popularity、multi_scene、story）的标签 */
    suspend fun plazaTagOptions(tab: String): List<PlazaTagOptionsData> = fetch { service.plazaTagOptions(PlazaTagOptionsRequest(tab)) }

    /**
     * Takes no tag or paging arguments, unlike plazaPopularity, yet returns the same item type, so
     * both lists can share one item layout.
     */
    suspend fun plazaGuessYouLike(): List<PlazaPopularityData> = fetch { service.plazaGuessYouLike() }

    /** 人气榜：标签 [tagId]（0 为全部）的第 [current] 页 */
    suspend fun plazaPopularity(tagId: Int, current: Int, size: Int): List<PlazaPopularityData> =
        fetch { service.plazaPopularity(PlazaPopularityRequest(tagId, current, size)) }

    /**
     * Pages with the same tag, page and size body as plazaPopularity, but returns one
     * MultiSceneListData object rather than a list.
     */
    suspend fun multiSceneList(tagId: Int, current: Int, size: Int): MultiSceneListData =
        fetch { service.multiSceneList(PlazaPopularityRequest(tagId, current, size)) }

    /** created 为 true 时用户已有自己的场景 */
    suspend fun multiSceneCreatePermission(): MultiSceneCreatePermissionData = fetch { service.multiSceneCreatePermission() }

    /**
     * Takes no user id or other argument, so the request body carries nothing that picks whose
     * scene is returned.
     */
    suspend fun multiSceneMyCustom(): MultiSceneMyCustomData = fetch { service.multiSceneMyCustom() }

    /** 凭解锁 [operationId] 用 [roleIds] 创建场景 */
    suspend fun v5MultiSceneCreate(desc: String, roleIds: List<Int?>, operationId: String, resourceId: String?): MultiSceneCreateData =
        fetch { service.v5MultiSceneCreate(V5MultiSceneCreateRequest(desc, roleIds, operationId, resourceId)) }

    /**
     * The single tagId is wrapped in a one-element list, so tagId 3 is sent as [3].
     */
    suspend fun storyList(tagId: Int): List<StoryListData> = fetch { service.storyList(StoryListRequest(listOf(tagId))) }

    /**
     * Sends the same StoryEnterRequest body as storyEnter; the two calls differ only in the
     * endpoint they reach.
     */
    suspend fun storyDetail(storyId: String): StoryDetailData = fetch { service.storyDetail(StoryEnterRequest(storyId)) }

    /**
     * roleIds, bindings and groupId pass through unchanged; this method does not check that
     * bindings agree with roleIds.
     */
    suspend fun storySelectRoles(storyId: String, roleIds: List<String>, bindings: List<BindingsItem>, groupId: String): Boolean =
        fetch { service.storySelectRoles(StorySelectRolesRequest(storyId, roleIds, bindings, groupId)) }

    suspend fun storyEnter(storyId: String): StoryEnterData = fetch { service.storyEnter(StoryEnterRequest(storyId)) }
}
