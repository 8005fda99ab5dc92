/*
 * Request bodies for MineApiService, each sent as the JSON body of one of its POST calls.
 */
package com.melrano.count.data.api

/** 资料修改：[fieldCode] 为 NICKNAME 或 AVATAR */
data class ProfileEditOptionsRequest(val fieldCode: String)

/**
 * value carries the new content for fieldCode; both ids may be null.
 */
data class ProfileEditSubmitRequest(val requestId: String?, val fieldCode: String, val value: String, val retryOperationId: String?)

data class InviteBindRequest(val inviteCode: String)

data class InviteClaimTierRequest(val tierId: Long)

/** 任务广告完成；邀请奖励广告只带 [transId] */
data class TaskAdCompletionRequest(val eventId: String? = null, val transId: String? = null)

/** 头像框：购买时带幂等 [requestId] */
data class AvatarFrameRequest(val id: Long, val requestId: String? = null)

data class MemberOrderPageRequest(val pageNum: Int, val pageSize: Int)
