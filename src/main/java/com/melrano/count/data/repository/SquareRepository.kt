package com.melrano.count.data.repository

import com.melrano.count.common.base.BaseRepository
import com.melrano.count.data.api.HaremExpandRequest
import com.melrano.count.data.api.SquareApiService
import com.melrano.count.data.api.config.RetrofitConfig
import com.melrano.count.data.model.remote.square.CustomCreatePermissionData

/**
 * 广场接口：自创角色权限。
 */
class SquareRepository : BaseRepository() {

    private val service by lazy { RetrofitConfig.createService(SquareApiService::class.java) }

    /** 是否还需看广告解锁自创角色 */
    suspend fun customCreatePermission(): CustomCreatePermissionData = fetch { service.customCreatePermission() }

    /** 看完广告组 [groupId] 后解锁自创角色 */
    suspend fun customRoleUnlock(groupId: String): Boolean = fetch { service.customRoleUnlock(HaremExpandRequest(groupId)) }
}
