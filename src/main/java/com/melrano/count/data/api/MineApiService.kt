/*
 * Declares the Retrofit suspend endpoints for the Mine screens: profile edits, invite relations
 * and reward tiers, task lists and task ad completions, avatar frames, member orders and banners.
 * Every call is a POST; most carry a body from MineRequests, the rest send none. Each returns the
 * raw Response around a BaseResponse, so a caller checks both the HTTP status and the envelope
 * before using the data.
 */
package com.melrano.count.data.api

import com.melrano.count.common.base.BaseResponse
import com.melrano.count.data.model.remote.activity.InviteActivityData
import com.melrano.count.data.model.remote.activity.InviteClaimTierData
import com.melrano.count.data.model.remote.activity.InviteSharePanelData
import com.melrano.count.data.model.remote.backpack.AvatarFrameData
import com.melrano.count.data.model.remote.backpack.AvatarFrameEquipData
import com.melrano.count.data.model.remote.backpack.AvatarFramePurchaseData
import com.melrano.count.data.model.remote.member.V5MemberOrderPageData
import com.melrano.count.data.model.remote.system.BannerConfigData
import com.melrano.count.data.model.remote.task.TaskData
import com.melrano.count.data.model.remote.task.TaskRewardData
import com.melrano.count.data.model.remote.user.InviteRelationData
import com.melrano.count.data.model.remote.user.ProfileEditOptionsData
import com.melrano.count.data.model.remote.user.ProfileEditSubmitData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

/** 我的：资料修改、邀请、任务、头像框、会员订单与 banner */
interface MineApiService {

    /**
     * Takes the same fieldCode as submitProfileEdit, naming the field being edited.
     */
    @POST("v5/user/profile-edit/options")
    suspend fun profileEditOptions(@Body request: ProfileEditOptionsRequest): Response<BaseResponse<ProfileEditOptionsData>>

    /**
     * requestId and retryOperationId are both nullable in the body.
     */
    @POST("v5/user/profile-edit/submit")
    suspend fun submitProfileEdit(@Body request: ProfileEditSubmitRequest): Response<BaseResponse<ProfileEditSubmitData>>

    @POST("v5/invite/relation")
    suspend fun inviteRelation(): Response<BaseResponse<InviteRelationData>>

    /**
     * Binds the user to whoever owns inviteCode, answering only success as a Boolean.
     */
    @POST("v5/invite/bind")
    suspend fun inviteBind(@Body request: InviteBindRequest): Response<BaseResponse<Boolean>>

    @POST("v5/invite/share-panel")
    suspend fun inviteSharePanel(): Response<BaseResponse<InviteSharePanelData>>

    @POST("v5/invite/activity")
    suspend fun inviteActivity(): Response<BaseResponse<InviteActivityData>>

    /**
     * tierId names the single reward tier to claim.
     */
    @POST("v5/invite/claim-tier")
    suspend fun inviteClaimTier(@Body request: InviteClaimTierRequest): Response<BaseResponse<InviteClaimTierData>>

    @POST("v5/task/list")
    suspend fun taskList(): Response<BaseResponse<List<TaskData>>>

    /** 看完任务广告 */
    @POST("v5/task/ad-completion")
    suspend fun adCompletion(@Body request: TaskAdCompletionRequest): Response<BaseResponse<TaskRewardData>>

    /** 看完邀请奖励广告 */
    @POST("v5/task/referral-ad-completion")
    suspend fun referralAdCompletion(@Body request: TaskAdCompletionRequest): Response<BaseResponse<TaskRewardData>>

    @POST("v5/avatar-frame/list")
    suspend fun avatarFrameList(): Response<BaseResponse<List<AvatarFrameData>>>

    /**
     * Equip and purchase share AvatarFrameRequest and differ in path and response type.
     */
    @POST("v5/avatar-frame/equip")
    suspend fun equipAvatarFrame(@Body request: AvatarFrameRequest): Response<BaseResponse<AvatarFrameEquipData>>

    /**
     * Sends no body and so no frame id: it acts on whatever frame is equipped.
     */
    @POST("v5/avatar-frame/unequip")
    suspend fun unequipAvatarFrame(): Response<BaseResponse<AvatarFrameEquipData>>

    @POST("v5/avatar-frame/purchase")
    suspend fun purchaseAvatarFrame(@Body request: AvatarFrameRequest): Response<BaseResponse<AvatarFramePurchaseData>>

    /**
     * Paged with pageNum and pageSize from MemberOrderPageRequest.
     */
    @POST("v5/member/order/page")
    suspend fun memberOrderPage(@Body request: MemberOrderPageRequest): Response<BaseResponse<V5MemberOrderPageData>>

    /** [position] 为 banner 位置，如 mine、invite */
    @POST("system/banner/list")
    suspend fun bannerList(@Query("position") position: String): Response<BaseResponse<List<BannerConfigData>>>
}
