package com.melrano.count.data.model.remote.member

/** Result of a member subscription. */
class MemberSubscribeData
