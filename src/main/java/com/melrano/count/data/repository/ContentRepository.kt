package com.melrano.count.data.repository

import com.melrano.count.common.base.BaseRepository
import com.melrano.count.data.api.ContentApiService
import com.melrano.count.data.api.GuideHobbyTagsByGenderRequest
import com.melrano.count.data.api.GuideSubmitV5Request
import com.melrano.count.data.api.V5UnlockRequest
import com.melrano.count.data.api.config.RetrofitConfig
import com.melrano.count.data.model.remote.role.GuideHobbyTagV5Data
import com.melrano.count.data.model.remote.role.GuidePreferenceV5Data
import com.melrano.count.data.model.remote.unlock.UnlockGrant
import com.melrano.count.data.model.remote.unlock.V5UnlockOptionData

/**
 * 内容接口：新用户引导、V5 解锁。
 */
class ContentRepository : BaseRepository() {

    private val service by lazy { RetrofitConfig.createService(ContentApiService::class.java) }

    /** 按性别（1 男，2 女）获取兴趣标签 */
    suspend fun guideHobbyTagsByGender(gender: Int): List<GuideHobbyTagV5Data> =
        fetch { service.guideHobbyTagsByGender(GuideHobbyTagsByGenderRequest(gender)) }

    /** 提交引导偏好 */
    suspend fun guideSubmitV5(gender: Int, tagIds: List<Long>?, character: String, hobby: String, type: Int): GuidePreferenceV5Data =
        fetch { service.guideSubmitV5(GuideSubmitV5Request(gender, tagIds, character, hobby, type)) }

    /** 解锁 [businessCode] 的资源 [resourceId] 可用的方式 */
    suspend fun v5UnlockOptions(businessCode: String, resourceId: String, aiId: Int?): List<V5UnlockOptionData> =
        fetch { service.v5UnlockOptions(V5UnlockRequest(businessCode, resourceId, aiId)) }

    /** 以 [method]（FREE、AD、COIN）完成解锁；看广告时带广告组 [adGroupId] */
    suspend fun v5UnlockComplete(businessCode: String, resourceId: String, aiId: Int?, method: String, adGroupId: String?): UnlockGrant =
        fetch { service.v5UnlockComplete(V5UnlockRequest(businessCode, resourceId, aiId, method, adGroupId)) }
}
