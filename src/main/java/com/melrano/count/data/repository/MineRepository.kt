/*
 * Wraps MineApiService for the profile, invites, tasks and avatar frames, plus one
 * ContentApiService call for the user's roles; every method is a single fetch. Profile edits take
 * two steps: first profileEditOptions for a field, then submitProfileEdit with the nullable
 * requestId and retryOperationId that a retry carries.
 */
package com.melrano.count.data.repository

import com.melrano.count.common.base.BaseRepository
import com.melrano.count.data.api.AvatarFrameRequest
import com.melrano.count.data.api.ContentApiService
import com.melrano.count.data.api.InviteBindRequest
import com.melrano.count.data.api.InviteClaimTierRequest
import com.melrano.count.data.api.MineApiService
import com.melrano.count.data.api.ProfileEditOptionsRequest
import com.melrano.count.data.api.ProfileEditSubmitRequest
import com.melrano.count.data.api.TaskAdCompletionRequest
import com.melrano.count.data.api.config.RetrofitConfig

/**
 * 我的页、邀请、任务与背包的接口。
 */
class MineRepository : BaseRepository() {

    private val service by lazy { RetrofitConfig.createService(MineApiService::class.java) }
    /**
     * A second lazily made service, used only by myRoleList.
     */
    private val content by lazy { RetrofitConfig.createService(ContentApiService::class.java) }

    suspend fun myRoleList() = fetch { content.myRoleList() }

    /**
     * position is sent as a bare value, not in a request object.
     */
    suspend fun bannerList(position: String) = fetch { service.bannerList(position) }

    suspend fun profileEditOptions(fieldCode: String) = fetch { service.profileEditOptions(ProfileEditOptionsRequest(fieldCode)) }

    suspend fun submitProfileEdit(requestId: String?, fieldCode: String, value: String, retryOperationId: String?) =
        fetch { service.submitProfileEdit(ProfileEditSubmitRequest(requestId, fieldCode, value, retryOperationId)) }

    suspend fun inviteRelation() = fetch { service.inviteRelation() }

    /**
     * inviteRelation reports whether this binding has been made.
     */
    suspend fun inviteBind(code: String) = fetch { service.inviteBind(InviteBindRequest(code)) }

    suspend fun inviteSharePanel() = fetch { service.inviteSharePanel() }

    suspend fun inviteActivity() = fetch { service.inviteActivity() }

    suspend fun inviteClaimTier(tierId: Long) = fetch { service.inviteClaimTier(InviteClaimTierRequest(tierId)) }

    suspend fun taskList() = fetch { service.taskList() }

    /**
     * adCompletion and referralAdCompletion build the same TaskAdCompletionRequest, each with one
     * named field (eventId or transId). The other field is left at its default.
     */
    suspend fun adCompletion(eventId: String) = fetch { service.adCompletion(TaskAdCompletionRequest(eventId = eventId)) }

    suspend fun referralAdCompletion(transId: String) = fetch { service.referralAdCompletion(TaskAdCompletionRequest(transId = transId)) }

    suspend fun avatarFrameList() = fetch { service.avatarFrameList() }

    suspend fun equipAvatarFrame(id: Long) = fetch { service.equipAvatarFrame(AvatarFrameRequest(id)) }

    suspend fun unequipAvatarFrame() = fetch { service.unequipAvatarFrame() }

    /**
     * Unlike equipAvatarFrame, purchasing also sends a caller-supplied requestId in
     * AvatarFrameRequest.
     */
    suspend fun purchaseAvatarFrame(id: Long, requestId: String) = fetch { service.purchaseAvatarFrame(AvatarFrameRequest(id, requestId)) }
}
