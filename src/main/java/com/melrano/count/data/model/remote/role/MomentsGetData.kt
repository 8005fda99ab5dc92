/*
 * Models a role's moments feed, each entry a MomentData.
 */
package com.melrano.count.data.model.remote.role

/** 角色的朋友圈：未解锁时只有条数 [count]，[moments] 为空 */
data class MomentsGetData(
    val aiId: Int = 0, val aiName: String? = null, val avatar: String? = null,
    val unlocked: Boolean = false, val count: Int = 0, val moments: List<MomentData> = emptyList(),
)

/**
 * One moment of a role; its text and time may each be null.
 */
data class MomentData(val content: String? = null, val time: String? = null)
