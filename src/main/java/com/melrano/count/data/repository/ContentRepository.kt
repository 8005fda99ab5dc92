package com.melrano.count.data.repository

import com.melrano.count.common.base.BaseRepository
import com.melrano.count.data.api.CharacterDetailRequest
import com.melrano.count.data.api.ChatModeUnlockRequest
import com.melrano.count.data.api.ContentApiService
import com.melrano.count.data.api.DressChangeUnlockRequest
import com.melrano.count.data.api.GuideHobbyTagsByGenderRequest
import com.melrano.count.data.api.GuideSubmitV5Request
import com.melrano.count.data.api.UnlockDetailAddRequest
import com.melrano.count.data.api.config.RetrofitConfig
import com.melrano.count.data.model.remote.chat.ChatModeUnlockData
import com.melrano.count.data.model.remote.chat.IntimacyBoostByAdData
import com.melrano.count.data.model.remote.role.GuideHobbyTagV5Data
import com.melrano.count.data.model.remote.role.GuidePreferenceV5Data

/**
 * 内容接口：新用户引导、广告解锁记录、亲密度加成与聊天模式。
 */
class ContentRepository : BaseRepository() {

    private val service by lazy { RetrofitConfig.createService(ContentApiService::class.java) }

    /** 按性别（1 男，2 女）获取兴趣标签 */
    suspend fun guideHobbyTagsByGender(gender: Int): List<GuideHobbyTagV5Data> =
        fetch { service.guideHobbyTagsByGender(GuideHobbyTagsByGenderRequest(gender)) }

    /** 提交引导偏好 */
    suspend fun guideSubmitV5(gender: Int, tagIds: List<Long>?, character: String, hobby: String, type: Int): GuidePreferenceV5Data =
        fetch { service.guideSubmitV5(GuideSubmitV5Request(gender, tagIds, character, hobby, type)) }

    /** 记录一次广告解锁 */
    suspend fun contentAiAdUnlockDetailAdd(aiAdConfigId: String, unlockType: String, groupId: String, unlockScene: String): Boolean =
        fetch { service.contentAiAdUnlockDetailAdd(UnlockDetailAddRequest(aiAdConfigId, unlockType, groupId, unlockScene)) }

    /** 看完广告组 [groupId] 后为角色 [aiId] 加成亲密度 */
    suspend fun intimacyBoostByAd(aiId: Int, groupId: String): IntimacyBoostByAdData =
        fetch { service.intimacyBoostByAd(DressChangeUnlockRequest(aiId, groupId)) }

    suspend fun chatModeGet(aiId: Int): ChatModeUnlockData = fetch { service.chatModeGet(CharacterDetailRequest(aiId)) }

    suspend fun chatModeSave(aiId: Int, chatMode: Int): ChatModeUnlockData =
        fetch { service.chatModeSave(ChatModeUnlockRequest(aiId, "", chatMode)) }
}
