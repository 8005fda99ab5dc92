/*
 * Declares the Retrofit endpoints for content features: recommendations, search, character detail,
 * member payment, AI scripts, rankings, the guess-wine game, onboarding preferences, harem, dress
 * change, albums, unlocks, chat mode, identity, moments and intimacy boosts. Every method is a
 * suspend function returning Response<BaseResponse<T>>, so it must be called from a coroutine, and
 * callers must check the HTTP status on Response before reading the wrapped data. Paths have no
 * leading slash, so they resolve against the base URL, and they fall under three prefixes:
 * content/, ai/harem/ and v5/. Most methods POST a request object as the body; memberPackageList
 * and giftNewUserPurchaseStatus instead POST with only query parameters. Several request classes
 * are shared by unrelated endpoints, so changing one of them changes more than one call.
 */
package com.melrano.count.data.api

import com.melrano.count.common.base.BaseResponse
import com.melrano.count.data.model.remote.PaymentV3Data
import com.melrano.count.data.model.remote.chat.ChatModeUnlockData
import com.melrano.count.data.model.remote.chat.DressChangeData
import com.melrano.count.data.model.remote.chat.IdentitySaveData
import com.melrano.count.data.model.remote.chat.IntimacyBoostByAdData
import com.melrano.count.data.model.remote.harem.AiScriptGenerateData
import com.melrano.count.data.model.remote.harem.AiScriptItemData
import com.melrano.count.data.model.remote.harem.GuessWineChatData
import com.melrano.count.data.model.remote.harem.GuessWineEntryData
import com.melrano.count.data.model.remote.harem.GuessWineFinishData
import com.melrano.count.data.model.remote.harem.GuessWinePlayData
import com.melrano.count.data.model.remote.harem.GuessWinePunishData
import com.melrano.count.data.model.remote.harem.GuessWineStartData
import com.melrano.count.data.model.remote.harem.HaremBathData
import com.melrano.count.data.model.remote.harem.HaremCheckJoinData
import com.melrano.count.data.model.remote.harem.HaremCosmeticData
import com.melrano.count.data.model.remote.harem.HaremCosmeticEquipData
import com.melrano.count.data.model.remote.harem.HaremDungeonConfigData
import com.melrano.count.data.model.remote.harem.HaremDungeonStatusData
import com.melrano.count.data.model.remote.harem.HaremExpandData
import com.melrano.count.data.model.remote.harem.HaremSleepListData
import com.melrano.count.data.model.remote.harem.HaremSleepUnlockData
import com.melrano.count.data.model.remote.member.GiftNewUserPurchaseData
import com.melrano.count.data.model.remote.member.MemberPackageData
import com.melrano.count.data.model.remote.member.MemberSubscribeData
import com.melrano.count.data.model.remote.member.MemberSubscribeRequest
import com.melrano.count.data.model.remote.member.PayEntranceMethodData
import com.melrano.count.data.model.remote.ranking.HallOfFameData
import com.melrano.count.data.model.remote.ranking.IntimacyData
import com.melrano.count.data.model.remote.ranking.IntimacyRankingData
import com.melrano.count.data.model.remote.role.AlbumListData
import com.melrano.count.data.model.remote.role.CharacterDetailData
import com.melrano.count.data.model.remote.role.GuideHobbyTagV5Data
import com.melrano.count.data.model.remote.role.GuideHobbyTagsData
import com.melrano.count.data.model.remote.role.GuidePreferenceV5Data
import com.melrano.count.data.model.remote.role.MomentsGetData
import com.melrano.count.data.model.remote.role.UserLoveData
import com.melrano.count.data.model.remote.search.SearchQueryData
import com.melrano.count.data.model.remote.search.SearchSuggestData
import com.melrano.count.data.model.remote.unlock.UnlockGrant
import com.melrano.count.data.model.remote.unlock.V5UnlockOptionData
import com.melrano.count.data.model.remote.user.AIConfigData
import com.melrano.count.data.model.remote.user.MyRoleListData
import com.melrano.count.data.model.remote.user.RoleListData
import com.melrano.count.data.model.remote.user.RolePageListData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** 内容业务接口 */
interface ContentApiService {
    // ---------- 首页推荐流 ----------
    @POST("content/recommend/all")
    suspend fun recommendAll(@Body request: RecommendAllRequest): Response<BaseResponse<RolePageListData>>

    /**
     * Returns a plain list of RoleListData, unlike recommendAll, which returns a RolePageListData
     * page wrapper, so the two feeds cannot share one parsing path.
     */
    @POST("content/recommend/featured")
    suspend fun recommendFeatured(@Body request: RecommendFeaturedRequest): Response<BaseResponse<List<RoleListData>>>

    // ---------- 搜索 ----------
    @POST("content/search/query")
    suspend fun searchQuery(@Body request: SearchQueryRequest): Response<BaseResponse<SearchQueryData>>

    /**
     * Separate from searchQuery, with its own request and result types, so suggestions and full
     * results are fetched and parsed independently.
     */
    @POST("content/search/suggest")
    suspend fun searchSuggest(@Body request: SearchSuggestRequest): Response<BaseResponse<SearchSuggestData>>

    // ---------- 角色 ----------
    @POST("content/character/detail")
    suspend fun characterDetail(@Body request: CharacterDetailRequest): Response<BaseResponse<CharacterDetailData>>

    // ---------- 会员 ----------

    @POST("content/member/subscribe")
    suspend fun memberSubscribe(@Body request: MemberSubscribeRequest): Response<BaseResponse<MemberSubscribeData>>

    /** 发起会员订单支付（V3） */
    @POST("content/member/initiationOfPaymentsV3")
    suspend fun initiationOfPaymentsV3(@Body request: InitiationOfPaymentsV3Request): Response<BaseResponse<PaymentV3Data>>

    /**
     * 会员套餐列表
     *
     * @param packageCode 套餐编码，可为空
     */
    @POST("content/member/member-package/list")
    suspend fun memberPackageList(@Query("packageCode") packageCode: String? = null): Response<BaseResponse<List<MemberPackageData>>>

    /** 获取支付方式（V3） */
    @POST("content/member/getPaymentMethodV3")
    suspend fun getPaymentMethodV3(): Response<BaseResponse<List<PayEntranceMethodData>>>

    /**
     * 新人礼包购买状态
     * @param memberPackageId 会员套餐ID
     */
    @POST("content/member/gift-new-user/purchase-status")
    suspend fun giftNewUserPurchaseStatus(@Query("memberPackageId") memberPackageId: Long): Response<BaseResponse<GiftNewUserPurchaseData>>

    /**
     * 查询支付结果。
     */
    @POST("content/member/queryPaymentResult")
    suspend fun queryPaymentResult(@Body request: QueryPatmentRequest):Response<BaseResponse<String>>

    // ---------- AI 剧本 ----------
    @POST("content/aiScript/generate")
    suspend fun aiScriptGenerate(@Body request: AiScriptGenerateRequest): Response<BaseResponse<AiScriptGenerateData>>

    /**
     * Takes no arguments, so the POST goes out with no body and the server alone decides which
     * scripts are listed, unlike aiScriptGenerate, which sends an AiScriptGenerateRequest.
     */
    @POST("content/aiScript/list")
    suspend fun aiScriptList(): Response<BaseResponse<List<AiScriptItemData>>>

    // ---------- 我的角色 ----------
    @POST("content/myRole/list")
    suspend fun myRoleList(): Response<BaseResponse<List<MyRoleListData>>>

    // ---------- 排行榜 ----------
    @POST("content/aiAdConfig/celebrityHall")
    suspend fun celebrityHall(@Body request: CelebrityHallRequest): Response<BaseResponse<HallOfFameData>>

    /**
     * Sits under the same content/aiAdConfig/ prefix as celebrityHall and contentAiAdConfigPage,
     * not under content/aiRanking/. The per-entry detail is fetched from aiRankingDetail, which
     * returns IntimacyData rather than IntimacyRankingData.
     */
    @POST("content/aiAdConfig/ranking")
    suspend fun ranking(@Body request: RankingRequest): Response<BaseResponse<IntimacyRankingData>>

    // ---------- 排名详情 ----------
    @POST("content/aiRanking/detail")
    suspend fun aiRankingDetail(@Body request: RankingDetailRequest): Response<BaseResponse<IntimacyData>>


    /** 猜酒：入口 */
    @POST("content/harem/guessWine/entry")
    suspend fun guessWineEntry(@Body request: GuessWineEntryRequest): Response<BaseResponse<GuessWineEntryData>>

    /** 猜酒：开始游戏 */
    @POST("content/harem/guessWine/start")
    suspend fun guessWineStart(@Body request: GuessWineStartRequest): Response<BaseResponse<GuessWineStartData>>

    /** 猜酒：聊天 */
    @POST("content/harem/guessWine/chat")
    suspend fun guessWineChat(@Body request: GuessWineChatRequest): Response<BaseResponse<GuessWineChatData>>

    /** 猜酒：出手 */
    @POST("content/harem/guessWine/play")
    suspend fun guessWinePlay(@Body request: GuessWinePlayRequest): Response<BaseResponse<GuessWinePlayData>>

    /** 猜酒：惩罚 */
    @POST("content/harem/guessWine/punish")
    suspend fun guessWinePunish(@Body request: GuessWinePunishRequest): Response<BaseResponse<GuessWinePunishData>>

    /** 猜酒：结算 */
    @POST("content/harem/guessWine/finish")
    suspend fun guessWineFinish(@Body request: GuessWineGameRequest): Response<BaseResponse<GuessWineFinishData>>

    /** 猜酒：放弃 */
    @POST("content/harem/guessWine/abandon")
    suspend fun guessWineAbandon(@Body request: GuessWineGameRequest): Response<BaseResponse<String>>

    // ---------- 引导选择（新用户偏好） ----------
    @POST("content/guide/hobbyTags")
    suspend fun guideHobbyTags(): Response<BaseResponse<List<GuideHobbyTagsData>>>
    /**
     * The V5 form of the tag query: it sends a GuideHobbyTagsByGenderRequest body and returns
     * GuideHobbyTagV5Data items, while guideHobbyTags sends no body and returns the older
     * GuideHobbyTagsData type.
     */
    @POST("content/guide/hobbyTagsByGender")
    suspend fun guideHobbyTagsByGender(
        @Body request: GuideHobbyTagsByGenderRequest,
    ): Response<BaseResponse<List<GuideHobbyTagV5Data>>>

    /**
     * The earlier submit call. It sends a GuideSubmitRequest and returns UserLoveData, which is a
     * different type from the GuidePreferenceV5Data returned by guideSubmitV5, so callers must
     * handle the two results separately.
     */
    @POST("content/guide/submit")
    suspend fun guideSubmit(@Body request: GuideSubmitRequest): Response<BaseResponse<UserLoveData>>

    /**
     * Takes a GuideSubmitV5Request and returns GuidePreferenceV5Data, which pairs it on the type
     * level with the V5 tag data from guideHobbyTagsByGender rather than with guideSubmit.
     */
    @POST("content/guide/submitV5")
    suspend fun guideSubmitV5(
        @Body request: GuideSubmitV5Request,
    ): Response<BaseResponse<GuidePreferenceV5Data>>

    // ---------- 后宫 ----------
    /** 查询是否已入后宫 */
    @POST("content/harem/checkJoin")
    suspend fun haremCheckJoin(@Body request: CharacterDetailRequest): Response<BaseResponse<HaremCheckJoinData>>

    /** 睡眠列表查询 */
    @POST("content/harem/sleepList")
    suspend fun haremSleepList(): Response<BaseResponse<List<HaremSleepListData>>>

    /** 后宫 dungeonStatus */
    @POST("content/harem/dungeonStatus")
    suspend fun haremDungeonStatus(): Response<BaseResponse<HaremDungeonStatusData>>

    /** 后宫 dungeonConfig */
    @POST("content/harem/dungeonConfig")
    suspend fun haremDungeonConfig(): Response<BaseResponse<HaremDungeonConfigData>>

    /** 后宫 join */
    @POST("ai/harem/join")
    suspend fun haremJoin(@Body request: HaremJoinRequest): Response<BaseResponse<Boolean>>

    /** 睡眠解锁 */
    @POST("ai/harem/sleepUnlock")
    suspend fun haremSleepUnlock(@Body request: HaremSleepUnlockRequest): Response<BaseResponse<HaremSleepUnlockData>>

    /** 后宫洗浴 */
    @POST("ai/harem/bath")
    suspend fun haremBath(@Body request: HaremBathRequest): Response<BaseResponse<HaremBathData>>

    /** 后宫扩建概览 */
    @GET("ai/harem/overview")
    suspend fun haremOverview(): Response<BaseResponse<HaremExpandData>>

    /** 后宫扩建 */
    @POST("ai/harem/expand")
    suspend fun haremExpand(@Body request: HaremExpandUnlockRequest): Response<BaseResponse<HaremExpandData>>

    /** 打入冷宫 */
    @POST("ai/harem/coldPalace")
    suspend fun haremColdPalace(@Body request: HaremColdPalaceRequest): Response<BaseResponse<String>>

    /** 宫殿外观列表 */
    @POST("ai/harem/palace/list")
    suspend fun haremPalaceList(@Body request: HaremCosmeticListRequest): Response<BaseResponse<List<HaremCosmeticData>>>

    /** 后宫头饰列表 */
    @POST("ai/harem/headwear/list")
    suspend fun haremHeadwearList(@Body request: HaremCosmeticListRequest): Response<BaseResponse<List<HaremCosmeticData>>>

    /** 后宫装扮装备 */
    @POST("ai/harem/cosmetic/equip")
    suspend fun haremCosmeticEquip(@Body request: HaremCosmeticEquipRequest): Response<BaseResponse<HaremCosmeticEquipData>>

    // ---------- 换装解锁 ----------
    @POST("content/dressChange/unlock")
    suspend fun dressChangeUnlock(@Body request: DressChangeUnlockRequest): Response<BaseResponse<Boolean>>

    /** 获取换装信息 */
    @POST("content/dressChange/get")
    suspend fun dressChangeGet(@Body request: CharacterDetailRequest): Response<BaseResponse<DressChangeData>>

    /** 保存换装信息 */
    @POST("content/dressChange/save")
    suspend fun dressChangeSave(@Body request: DressChangeSaveRequest): Response<BaseResponse<Boolean>>

    /**
     * Filed under the dress-change section but posts to content/chatMode/save. It shares
     * ChatModeUnlockRequest and ChatModeUnlockData with chatModeUnlock, and its result type
     * matches chatModeGet, so the three calls differ only in path.
     */
    @POST("content/chatMode/save")
    suspend fun chatModeSave(@Body request: ChatModeUnlockRequest): Response<BaseResponse<ChatModeUnlockData>>

    // ---------- 私密相册解锁 ----------
    @POST("content/privateAlbum/unlock")
    suspend fun privateAlbumUnlock(@Body request: PrivateAlbumUnlockRequest): Response<BaseResponse<Boolean>>

    // ---------- 解锁状态 ----------
    @POST("content/aiAdUnlockDetail/isUnlocked")
    suspend fun contentAiAdUnlockDetailIsUnlocked(@Body request: IsUnlockedRequest): Response<BaseResponse<Boolean>>

    /** 解锁记录上报 */
    @POST("content/aiAdUnlockDetail/add")
    suspend fun contentAiAdUnlockDetailAdd(@Body request: UnlockDetailAddRequest): Response<BaseResponse<Boolean>>

    /** 广告配置分页获取 */
    @POST("content/aiAdConfig/page")
    suspend fun contentAiAdConfigPage(@Body request: AiAdConfigPageRequest): Response<BaseResponse<AIConfigData>>

    /** 角色卡片点击统计 */
    @POST("content/aiAdClickStat/add")
    suspend fun contentAiAdClickStatAdd(@Body request: AiAdClickStatAddRequest): Response<BaseResponse<Boolean>>


    // ---------- V5 换装/相册 ----------
    @POST("v5/dressChange/unlock")
    suspend fun v5DressChangeUnlock(@Body request: V5DressChangeUnlockRequest): Response<BaseResponse<Boolean>>

    /**
     * The V5 counterpart of dressChangeSave. It uses its own V5DressChangeSaveRequest but returns
     * the same Boolean wrapper, so switching between the two calls changes only the request that
     * is built.
     */
    @POST("v5/dressChange/save")
    suspend fun v5DressChangeSave(@Body request: V5DressChangeSaveRequest): Response<BaseResponse<Boolean>>

    /**
     * Reuses CharacterDetailRequest as its body, as characterDetail, haremCheckJoin,
     * dressChangeGet, chatModeGet, identityGet and momentsGet do, so a field added to that class
     * is sent to all of them. This is the only call that lists private albums, returning
     * AlbumListData items.
     */
    @POST("v5/privateAlbum/list")
    suspend fun privateAlbumList(@Body request: CharacterDetailRequest): Response<BaseResponse<List<AlbumListData>>>

    /**
     * Takes a V5PrivateAlbumUnlockRequest, whereas privateAlbumUnlock posts a
     * PrivateAlbumUnlockRequest to content/privateAlbum/unlock. The two unlock paths have
     * different request types and the same Boolean result.
     */
    @POST("v5/privateAlbum/unlock")
    suspend fun v5PrivateAlbumUnlock(@Body request: V5PrivateAlbumUnlockRequest): Response<BaseResponse<Boolean>>

    // ---------- V5 解锁 ----------
    /** 解锁方式：免费、看广告或心动币 */
    @POST("v5/unlock/options")
    suspend fun v5UnlockOptions(@Body request: V5UnlockRequest): Response<BaseResponse<List<V5UnlockOptionData>>>

    /** 以所选方式完成解锁，返回凭证 */
    @POST("v5/unlock/complete")
    suspend fun v5UnlockComplete(@Body request: V5UnlockRequest): Response<BaseResponse<UnlockGrant>>

    // ---------- 聊天模式 ----------
    @POST("content/chatMode/get")
    suspend fun chatModeGet(@Body request: CharacterDetailRequest): Response<BaseResponse<ChatModeUnlockData>>

    /**
     * Same request and result types as chatModeSave; only the path under content/chatMode/ tells
     * the server whether to unlock or save a mode.
     */
    @POST("content/chatMode/unlock")
    suspend fun chatModeUnlock(@Body request: ChatModeUnlockRequest): Response<BaseResponse<ChatModeUnlockData>>

    // ---------- 恋人身份 ----------
    @POST("content/identity/get")
    suspend fun identityGet(@Body request: CharacterDetailRequest): Response<BaseResponse<IdentitySaveData>>

    /**
     * Returns IdentitySaveData, the same type as identityGet, and also the same type as the two
     * identity unlock calls below, so all four can feed one identity state on the client.
     */
    @POST("content/identity/save")
    suspend fun identitySave(@Body request: IdentitySaveRequest): Response<BaseResponse<IdentitySaveData>>

    /**
     * Shares UnlockRoleRelationRequest with identityUnlockRoleRelation, so the same body shape
     * unlocks either the background persona or the role relation, depending only on the path
     * chosen.
     */
    @POST("content/identity/unlockBgPersona")
    suspend fun identityUnlockBgPersona(@Body request: UnlockRoleRelationRequest): Response<BaseResponse<IdentitySaveData>>

    /**
     * Uses the same request and result types as identityUnlockBgPersona. Passing an object built
     * for one of these two calls to the other one type-checks, so the path alone decides which
     * unlock is applied.
     */
    @POST("content/identity/unlockRoleRelation")
    suspend fun identityUnlockRoleRelation(@Body request: UnlockRoleRelationRequest): Response<BaseResponse<IdentitySaveData>>

    /**
     * Keyed by a CharacterDetailRequest like the other per-character get calls. It returns
     * MomentsGetData, which can be fetched again after momentsUnlock, since that call returns only
     * a Boolean.
     */
    @POST("content/moments/get")
    suspend fun momentsGet(@Body request: CharacterDetailRequest): Response<BaseResponse<MomentsGetData>>

    /**
     * Reuses DressChangeUnlockRequest as its body, as dressChangeUnlock and intimacyBoostByAd do.
     * A change to that class therefore alters the body of three different endpoints.
     */
    @POST("content/moments/unlock")
    suspend fun momentsUnlock(@Body request: DressChangeUnlockRequest): Response<BaseResponse<Boolean>>

    // ---------- 亲密度加成 ----------
    @POST("content/intimacy/boostByAd")
    suspend fun intimacyBoostByAd(@Body request: DressChangeUnlockRequest): Response<BaseResponse<IntimacyBoostByAdData>>
}
