/*
 * Declares the Retrofit endpoints for the plaza, story, story chat, multi-scene, custom role and
 * TTS speaker features. Every method is a suspend call returning Response<BaseResponse<T>>, so
 * callers check the HTTP status first and then read the BaseResponse envelope for the payload.
 * Paths have no leading slash, so they resolve against the base URL of the Retrofit instance. Most
 * POST methods carry @Streaming, while the GET methods and the two TTS calls do not.
 */
package com.melrano.count.data.api

import com.melrano.count.common.base.BaseResponse
import com.melrano.count.data.model.remote.square.CustomCreatePermissionData
import com.melrano.count.data.model.remote.square.CustomRoleCreateData
import com.melrano.count.data.model.remote.square.CustomRoleDetailData
import com.melrano.count.data.model.remote.square.CustomRoleV5Data
import com.melrano.count.data.model.remote.square.MultiSceneCreateData
import com.melrano.count.data.model.remote.square.MultiSceneCreatePermissionData
import com.melrano.count.data.model.remote.square.MultiSceneListData
import com.melrano.count.data.model.remote.square.MultiSceneMyCustomData
import com.melrano.count.data.model.remote.square.PlazaPopularityData
import com.melrano.count.data.model.remote.square.PlazaTagOptionsData
import com.melrano.count.data.model.remote.square.PlazaTagOptionsTreeData
import com.melrano.count.data.model.remote.square.StoryAnnouncementData
import com.melrano.count.data.model.remote.square.StoryChatRoomData
import com.melrano.count.data.model.remote.square.StoryDetailData
import com.melrano.count.data.model.remote.square.StoryEnterData
import com.melrano.count.data.model.remote.square.StoryListData
import com.melrano.count.data.model.remote.square.TtsSpeakerData
import com.melrano.count.data.model.remote.square.TtsSpeakerDemoData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

/**
 * Retrofit generates the implementation at runtime; because each return type is Response, a
 * non-2xx reply comes back as a Response with a null body rather than an exception, while network
 * failures still throw from the suspend call.
 */
interface SquareApiService {

    // ═══════════ Plaza ═══════════

    @Streaming
    @POST("content/plaza/guessYouLike")
    suspend fun plazaGuessYouLike(): Response<BaseResponse<List<PlazaPopularityData>>>

    /**
     * The request body is serialized into JSON by whatever converter the Retrofit instance is
     * built with.
     */
    @Streaming
    @POST("content/plaza/tagOptions")
    suspend fun plazaTagOptions(
        @Body request: PlazaTagOptionsRequest
    ): Response<BaseResponse<List<PlazaTagOptionsData>>>

    /**
     * GET with no body; tab is appended as the query string, e.g. tab = "hot" gives
     * content/plaza/tagOptionsTree?tab=hot.
     */
    @GET("content/plaza/tagOptionsTree")
    suspend fun plazaTagOptionsTree(
        @Query("tab") tab: String
    ): Response<BaseResponse<PlazaTagOptionsTreeData>>

    /**
     * PlazaPopularityRequest is also the body of multiSceneList, so a change to its fields affects
     * both endpoints.
     */
    @Streaming
    @POST("content/plaza/popularity")
    suspend fun plazaPopularity(
        @Body request: PlazaPopularityRequest
    ): Response<BaseResponse<List<PlazaPopularityData>>>

    // ═══════════ Story ═══════════

    @Streaming
    @POST("content/story/announcement")
    suspend fun storyAnnouncement(
    ): Response<BaseResponse<StoryAnnouncementData>>

    /**
     * StoryListRequest.tagIds defaults to null, so callers may request the list without any tag
     * filter.
     */
    @Streaming
    @POST("content/story/list")
    suspend fun storyList(
        @Body request: StoryListRequest
    ): Response<BaseResponse<List<StoryListData>>>

    /**
     * storyDetail and storyEnter send the same StoryEnterRequest holding only storyId, but they
     * decode into different payload types.
     */
    @Streaming
    @POST("content/story/detail")
    suspend fun storyDetail(
        @Body request: StoryEnterRequest
    ): Response<BaseResponse<StoryDetailData>>

    /**
     * Returns StoryEnterData, which is distinct from the StoryDetailData returned by storyDetail.
     */
    @Streaming
    @POST("content/story/enter")
    suspend fun storyEnter(
        @Body request: StoryEnterRequest
    ): Response<BaseResponse<StoryEnterData>>

    /**
     * The server reports the outcome only as a Boolean inside the envelope.
     */
    @Streaming
    @POST("content/story/selectRoles")
    suspend fun storySelectRoles(
        @Body request: StorySelectRolesRequest
    ): Response<BaseResponse<Boolean>>

    /**
     * Same kind of operation as storySelectRoles, but it goes to the v5 path and uses its own
     * request type.
     */
    @Streaming
    @POST("v5/content/story/selectRoles")
    suspend fun v5StorySelectRoles(
        @Body request: V5StorySelectRolesRequest
    ): Response<BaseResponse<Boolean>>

    // ═══════════ StoryChat ═══════════

    @Streaming
    @POST("content/storyChat/room")
    suspend fun storyChatRoom(
        @Body request: StoryChatRoomRequest
    ): Response<BaseResponse<StoryChatRoomData>>

    // ═══════════ MultiScene ═══════════

    @Streaming
    @POST("content/multiScene/createPermission")
    suspend fun multiSceneCreatePermission(
    ): Response<BaseResponse<MultiSceneCreatePermissionData>>

    /**
     * Takes the same HaremExpandRequest body as customRoleUnlock.
     */
    @Streaming
    @POST("content/multiScene/unlockCreate")
    suspend fun multiSceneUnlockCreate(
        @Body request: HaremExpandRequest
    ): Response<BaseResponse<Boolean>>

    /**
     * Sends a MultiSceneUnlockEnterRequest, unlike multiSceneUnlockEnter below.
     */
    @Streaming
    @POST("content/multiScene/releaseEnterUnlock")
    suspend fun multiSceneReleaseEnterUnlock(
        @Body request: MultiSceneUnlockEnterRequest
    ): Response<BaseResponse<Boolean>>

    /**
     * The body is UnlockBgPersonaRequest, not the MultiSceneUnlockEnterRequest of
     * multiSceneReleaseEnterUnlock.
     */
    @Streaming
    @POST("content/multiScene/unlockEnter")
    suspend fun multiSceneUnlockEnter(
        @Body request: UnlockBgPersonaRequest
    ): Response<BaseResponse<Boolean>>

    /**
     * Unlike plazaPopularity, this decodes into a single MultiSceneListData object rather than a
     * list.
     */
    @Streaming
    @POST("content/multiScene/list")
    suspend fun multiSceneList(
        @Body request: PlazaPopularityRequest
    ): Response<BaseResponse<MultiSceneListData>>

    /**
     * Both this and v5MultiSceneCreate decode into MultiSceneCreateData, so that type must fit
     * both responses.
     */
    @Streaming
    @POST("content/multiScene/create")
    suspend fun multiSceneCreate(
        @Body request: MultiSceneCreateRequest
    ): Response<BaseResponse<MultiSceneCreateData>>

    /**
     * This path lacks the "content/" prefix used by the other multi-scene endpoints.
     */
    @Streaming
    @POST("v5/multiScene/create")
    suspend fun v5MultiSceneCreate(
        @Body request: V5MultiSceneCreateRequest
    ): Response<BaseResponse<MultiSceneCreateData>>

    /**
     * Takes no parameters.
     */
    @Streaming
    @POST("content/multiScene/myCustom")
    suspend fun multiSceneMyCustom(
    ): Response<BaseResponse<MultiSceneMyCustomData>>

    // ═══════════ CustomRole ═══════════

    @Streaming
    @POST("content/customRole/createPermission")
    suspend fun customCreatePermission(
    ): Response<BaseResponse<CustomCreatePermissionData>>

    /**
     * CustomRoleCreateData is also the element type of customRoleList and the result of
     * customRoleUpdate.
     */
    @Streaming
    @POST("content/customRole/create")
    suspend fun customRoleCreate(
        @Body request: CustomRoleCreateRequest
    ): Response<BaseResponse<CustomRoleCreateData>>

    /**
     * Takes no parameters.
     */
    @Streaming
    @POST("content/customRole/list")
    suspend fun customRoleList(
    ): Response<BaseResponse<List<CustomRoleCreateData>>>

    /**
     * Takes the same HaremExpandRequest body as multiSceneUnlockCreate.
     */
    @Streaming
    @POST("content/customRole/unlock")
    suspend fun customRoleUnlock(
        @Body request: HaremExpandRequest
    ): Response<BaseResponse<Boolean>>

    // ═══════════ CustomRole V5 ═══════════

    @Streaming
    @POST("content/customRole/createV5")
    suspend fun customRoleCreateV5(
        @Body request: CustomRoleCreateV5Request
    ): Response<BaseResponse<CustomRoleV5Data>>

    /**
     * GET with no parameters; the answer is a Boolean inside the envelope.
     */
    @GET("content/customRole/isFirstCreateV5")
    suspend fun customRoleIsFirstCreateV5(
    ): Response<BaseResponse<Boolean>>

    /**
     * roleId fills the {roleId} path segment; Retrofit URL-encodes it because encoded is not set.
     */
    @GET("content/customRole/detailV5/{roleId}")
    suspend fun customRoleDetail(
        @Path("roleId") roleId: String
    ): Response<BaseResponse<CustomRoleDetailData>>

    /**
     * Returns the same CustomRoleCreateData type as create, not CustomRoleDetailData.
     */
    @Streaming
    @POST("content/customRole/updateV5")
    suspend fun customRoleUpdate(
        @Body request: CustomRoleUpdateRequest
    ): Response<BaseResponse<CustomRoleCreateData>>

    /**
     * Combines a roleId path segment with a V5UnlockOperationRequest body, and the result is a
     * String inside the envelope.
     */
    @Streaming
    @POST("content/customRole/deleteV5/{roleId}")
    suspend fun customRoleDelete(
        @Path("roleId") roleId: String,
        @Body request: V5UnlockOperationRequest
    ): Response<BaseResponse<String>>

    /**
     * Has the same shape as customRoleDelete: roleId in the path, a V5UnlockOperationRequest body
     * and a String result.
     */
    @Streaming
    @POST("content/customRole/clearMemoryV5/{roleId}")
    suspend fun customRoleClearMemory(
        @Path("roleId") roleId: String,
        @Body request: V5UnlockOperationRequest
    ): Response<BaseResponse<String>>

    // ═══════════ AI 配置（TTS）═══════════

    @POST("content/aiAdConfig/ttsSpeakers")
    suspend fun ttsSpeakers(
        @Body request: TtsSpeakerListRequest
    ): Response<BaseResponse<List<TtsSpeakerData>>>

    @POST("content/aiAdConfig/ttsSpeaker/playDemo")
    suspend fun ttsSpeakerPlayDemo(
        @Body request: TtsSpeakerPlayDemoRequest
    ): Response<BaseResponse<TtsSpeakerDemoData>>
}
