package com.melrano.count.data.model.remote.member

/** Body of a member subscription request. */
data class MemberSubscribeRequest(val memberPackageId: Long)
