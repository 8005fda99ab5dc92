package com.melrano.count.data.repository

import com.melrano.count.common.base.BaseRepository
import com.melrano.count.data.api.ContentApiService
import com.melrano.count.data.api.AiAdClickStatAddRequest
import com.melrano.count.data.api.AiAdConfigPageRequest
import com.melrano.count.data.api.CelebrityHallRequest
import com.melrano.count.data.api.CharacterDetailRequest
import com.melrano.count.data.api.RankingRequest
import com.melrano.count.data.api.UnlockDetailAddRequest
import com.melrano.count.data.model.remote.ranking.HallOfFameData
import com.melrano.count.data.model.remote.ranking.IntimacyRankingData
import com.melrano.count.data.api.HaremExpandUnlockRequest
import com.melrano.count.data.api.HaremJoinRequest
import com.melrano.count.data.api.RecommendAllRequest
import com.melrano.count.data.model.remote.harem.HaremCheckJoinData
import com.melrano.count.data.model.remote.harem.HaremExpandData
import com.melrano.count.data.model.remote.user.AIConfigData
import com.melrano.count.data.model.remote.user.RolePageListData
import com.melrano.count.data.api.GuideHobbyTagsByGenderRequest
import com.melrano.count.data.api.GuideSubmitV5Request
import com.melrano.count.data.api.V5UnlockRequest
import com.melrano.count.data.api.config.RetrofitConfig
import com.melrano.count.data.model.remote.role.GuideHobbyTagV5Data
import com.melrano.count.data.model.remote.role.GuidePreferenceV5Data
import com.melrano.count.data.model.remote.unlock.UnlockGrant
import com.melrano.count.data.model.remote.unlock.V5UnlockOptionData

/**
 * 内容接口：新用户引导、V5 解锁、首页角色与后宫、排行与名人堂。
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

    /** 首页推荐流第 [current] 页 */
    suspend fun recommendAll(current: Int, size: Int, gender: Int): RolePageListData =
        fetch { service.recommendAll(RecommendAllRequest(current, size, gender)) }

    /** 角色配置分页，[type] 为榜单 */
    suspend fun contentAiAdConfigPage(current: Int, size: Int, gender: Int, type: String): AIConfigData =
        fetch { service.contentAiAdConfigPage(AiAdConfigPageRequest(current, size, gender, type)) }

    /** 角色卡片点击统计 */
    suspend fun contentAiAdClickStatAdd(aiAdConfigId: String, source: String): Boolean =
        fetch { service.contentAiAdClickStatAdd(AiAdClickStatAddRequest(aiAdConfigId, source)) }

    /** 角色是否已在后宫，或宫殿需先扩建 */
    suspend fun haremCheckJoin(aiId: Int): HaremCheckJoinData = fetch { service.haremCheckJoin(CharacterDetailRequest(aiId)) }

    /** 凭解锁 [operationId] 纳入后宫 */
    suspend fun haremJoin(aiId: String, operationId: String, resourceId: String): Boolean =
        fetch { service.haremJoin(HaremJoinRequest(aiId, operationId, resourceId)) }

    /** 凭解锁 [operationId] 扩建宫殿 */
    suspend fun haremExpand(operationId: String, resourceId: String?): HaremExpandData =
        fetch { service.haremExpand(HaremExpandUnlockRequest(operationId, resourceId)) }

    /** 角色 [aiId] 的亲密度排行与我的名次 */
    suspend fun ranking(aiId: String, gender: Int): IntimacyRankingData = fetch { service.ranking(RankingRequest(aiId, gender)) }

    /** 名人堂第 [current] 页，按名字 [aiName] 筛选 */
    suspend fun celebrityHall(current: Int, size: Int, gender: Int, aiName: String): HallOfFameData =
        fetch { service.celebrityHall(CelebrityHallRequest(current, size, gender, aiName)) }

    /** 看广告解锁的记录 */
    suspend fun contentAiAdUnlockDetailAdd(aiAdConfigId: String, unlockType: String, groupId: String, unlockScene: String): Boolean =
        fetch { service.contentAiAdUnlockDetailAdd(UnlockDetailAddRequest(aiAdConfigId, unlockType, groupId, unlockScene)) }
}
