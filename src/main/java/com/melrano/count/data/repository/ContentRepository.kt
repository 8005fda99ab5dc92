/*
 * Wraps ContentApiService for onboarding, unlocks, the home feed and harem, rankings, payments and
 * per-role extras. Every method is one request passed through fetch, so results are the unwrapped
 * data and failures surface as exceptions. Unlocking runs in order: v5UnlockOptions lists the
 * methods, then v5UnlockComplete sends the same V5UnlockRequest plus the chosen method and ad
 * group. haremJoin and haremExpand then take the unlock's operationId. Payment works the same way:
 * the order number from initiationOfPaymentsV3 is what queryPaymentResult checks. Several per-role
 * calls share request shapes, since CharacterDetailRequest is built from aiId alone and
 * DressChangeUnlockRequest carries aiId with an ad group id.
 */
package com.melrano.count.data.repository

import com.melrano.count.common.base.BaseRepository
import com.melrano.count.data.api.ChatModeUnlockRequest
import com.melrano.count.data.api.ContentApiService
import com.melrano.count.data.api.AiAdClickStatAddRequest
import com.melrano.count.data.api.AiAdConfigPageRequest
import com.melrano.count.data.api.CelebrityHallRequest
import com.melrano.count.data.api.CharacterDetailRequest
import com.melrano.count.data.api.RankingRequest
import com.melrano.count.data.model.remote.ranking.HallOfFameData
import com.melrano.count.data.model.remote.ranking.IntimacyRankingData
import com.melrano.count.data.api.HaremExpandUnlockRequest
import com.melrano.count.data.api.HaremJoinRequest
import com.melrano.count.data.api.IdentitySaveRequest
import com.melrano.count.data.api.UnlockRoleRelationRequest
import com.melrano.count.data.model.remote.chat.IdentitySaveData
import com.melrano.count.data.api.RecommendAllRequest
import com.melrano.count.data.api.SearchQueryRequest
import com.melrano.count.data.api.SearchSuggestRequest
import com.melrano.count.data.model.remote.search.SearchQueryData
import com.melrano.count.data.model.remote.search.SearchSuggestData
import com.melrano.count.data.model.remote.harem.HaremCheckJoinData
import com.melrano.count.data.model.remote.harem.HaremExpandData
import com.melrano.count.data.model.remote.user.AIConfigData
import com.melrano.count.data.model.remote.user.RolePageListData
import com.melrano.count.data.api.GuideHobbyTagsByGenderRequest
import com.melrano.count.data.api.GuideSubmitV5Request
import com.melrano.count.data.api.InitiationOfPaymentsV3Request
import com.melrano.count.data.api.QueryPatmentRequest
import com.melrano.count.data.api.V5UnlockRequest
import com.melrano.count.data.api.DressChangeSaveRequest
import com.melrano.count.data.api.DressChangeUnlockRequest
import com.melrano.count.data.api.UnlockDetailAddRequest
import com.melrano.count.data.api.config.RetrofitConfig
import com.melrano.count.data.model.remote.chat.ChatModeUnlockData
import com.melrano.count.data.model.remote.chat.IntimacyBoostByAdData
import com.melrano.count.data.model.remote.role.AlbumListData
import com.melrano.count.data.model.remote.PaymentV3Data
import com.melrano.count.data.model.remote.member.GiftNewUserPurchaseData
import com.melrano.count.data.model.remote.member.MemberPackageData
import com.melrano.count.data.model.remote.member.MemberSubscribeData
import com.melrano.count.data.model.remote.member.MemberSubscribeRequest
import com.melrano.count.data.model.remote.member.PayEntranceMethodData
import com.melrano.count.data.model.remote.role.GuideHobbyTagV5Data
import com.melrano.count.data.model.remote.role.GuidePreferenceV5Data
import com.melrano.count.data.model.remote.role.MomentsGetData
import com.melrano.count.data.model.remote.unlock.UnlockGrant
import com.melrano.count.data.model.remote.unlock.V5UnlockOptionData

/**
 * 内容接口：新用户引导、V5 解锁、首页角色与后宫、排行与名人堂、会员与支付、广告解锁记录、亲密度加成、聊天模式与换装。
 */
class ContentRepository : BaseRepository() {

    /**
     * Each repository instance holds its own lazily built service. The default lazy is
     * synchronized, so concurrent first calls share one instance. HaremRepository and
     * MineRepository each call createService for ContentApiService on their own.
     */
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

    /** 联想词：名字含 [keyword] 的角色与场景 */
    suspend fun searchSuggest(keyword: String): SearchSuggestData = fetch { service.searchSuggest(SearchSuggestRequest(keyword)) }

    /** 搜索角色与场景 */
    suspend fun searchQuery(keyword: String): SearchQueryData = fetch { service.searchQuery(SearchQueryRequest(keyword)) }

    /** 凭解锁 [operationId] 扩建宫殿 */
    suspend fun haremExpand(operationId: String, resourceId: String?): HaremExpandData =
        fetch { service.haremExpand(HaremExpandUnlockRequest(operationId, resourceId)) }

    /** 角色 [aiId] 的亲密度排行与我的名次 */
    suspend fun ranking(aiId: String, gender: Int): IntimacyRankingData = fetch { service.ranking(RankingRequest(aiId, gender)) }

    /** 名人堂第 [current] 页，按名字 [aiName] 筛选 */
    suspend fun celebrityHall(current: Int, size: Int, gender: Int, aiName: String): HallOfFameData =
        fetch { service.celebrityHall(CelebrityHallRequest(current, size, gender, aiName)) }

    /**
     * The member packages to choose from. memberSubscribe and giftNewUserPurchaseStatus each take
     * one package's id as a Long.
     */
    suspend fun memberPackageList(): List<MemberPackageData> = fetch { service.memberPackageList() }

    /**
     * MemberSubscribeRequest comes from the member model package, not from data.api like the other
     * request classes here.
     */
    suspend fun memberSubscribe(memberPackageId: Long): MemberSubscribeData =
        fetch { service.memberSubscribe(MemberSubscribeRequest(memberPackageId)) }

    /**
     * Sends memberPackageId directly, with no request object. VestGiftPackageData holds the
     * first-charge package id as the same Long type.
     */
    suspend fun giftNewUserPurchaseStatus(memberPackageId: Long): GiftNewUserPurchaseData =
        fetch { service.giftNewUserPurchaseStatus(memberPackageId) }

    /**
     * Backed by getPaymentMethodV3, the same V3 generation as initiationOfPaymentsV3. Nothing is
     * cached here, so each call reaches the backend.
     */
    suspend fun paymentMethodList(): List<PayEntranceMethodData> = fetch { service.getPaymentMethodV3() }

    /** 下单：返回订单号 */
    suspend fun initiationOfPaymentsV3(priceId: String, purchaseSource: String, payChannel: String): PaymentV3Data =
        fetch { service.initiationOfPaymentsV3(InitiationOfPaymentsV3Request(priceId, purchaseSource, payChannel)) }

    /** 支付结果："PAID" 或 "UNPAID" */
    suspend fun queryPaymentResult(orderNo: String): String = fetch { service.queryPaymentResult(QueryPatmentRequest(orderNo)) }

    /** 记录一次广告解锁 */
    suspend fun contentAiAdUnlockDetailAdd(aiAdConfigId: String, unlockType: String, groupId: String, unlockScene: String): Boolean =
        fetch { service.contentAiAdUnlockDetailAdd(UnlockDetailAddRequest(aiAdConfigId, unlockType, groupId, unlockScene)) }

    /** 看完广告组 [groupId] 后为角色 [aiId] 加成亲密度 */
    suspend fun intimacyBoostByAd(aiId: Int, groupId: String): IntimacyBoostByAdData =
        fetch { service.intimacyBoostByAd(DressChangeUnlockRequest(aiId, groupId)) }

    /** 角色的朋友圈，未解锁时只有条数 */
    suspend fun momentsGet(aiId: Int): MomentsGetData = fetch { service.momentsGet(CharacterDetailRequest(aiId)) }

    /** 看完广告组 [groupId] 后解锁角色的朋友圈 */
    suspend fun momentsUnlock(aiId: Int, groupId: String): Boolean = fetch { service.momentsUnlock(DressChangeUnlockRequest(aiId, groupId)) }

    /**
     * Built from aiId alone, like haremCheckJoin, momentsGet, privateAlbumList and identityGet.
     */
    suspend fun chatModeGet(aiId: Int): ChatModeUnlockData = fetch { service.chatModeGet(CharacterDetailRequest(aiId)) }

    /**
     * The second request field is always an empty string, so only aiId and chatMode vary. The call
     * answers with the same ChatModeUnlockData type as chatModeGet.
     */
    suspend fun chatModeSave(aiId: Int, chatMode: Int): ChatModeUnlockData =
        fetch { service.chatModeSave(ChatModeUnlockRequest(aiId, "", chatMode)) }

    /** 角色的私密相册，已解锁的可作聊天装扮 */
    suspend fun privateAlbumList(aiId: Int): List<AlbumListData> = fetch { service.privateAlbumList(CharacterDetailRequest(aiId)) }

    /** 以相册图片 [albumId] 作为角色 [aiId] 的装扮 */
    suspend fun dressChangeSave(aiId: Int, albumId: Int): Boolean = fetch { service.dressChangeSave(DressChangeSaveRequest(aiId, albumId)) }

    /** 恋人身份：称呼、背景人设、关系，及两项的解锁状态 */
    suspend fun identityGet(aiId: Int): IdentitySaveData = fetch { service.identityGet(CharacterDetailRequest(aiId)) }

    /**
     * Takes a request the caller builds and returns IdentitySaveData, the type that identityGet
     * and both identity unlock calls also return.
     */
    suspend fun identitySave(request: IdentitySaveRequest): IdentitySaveData = fetch { service.identitySave(request) }

    /** 看广告（[adGroupId]）解锁背景人设 */
    suspend fun identityUnlockBgPersona(aiId: Int, adGroupId: String): IdentitySaveData =
        fetch { service.identityUnlockBgPersona(UnlockRoleRelationRequest(aiId, adGroupId)) }

    /** 看广告（[adGroupId]）解锁专属关系 */
    suspend fun identityUnlockRoleRelation(aiId: Int, adGroupId: String): IdentitySaveData =
        fetch { service.identityUnlockRoleRelation(UnlockRoleRelationRequest(aiId, adGroupId)) }
}
