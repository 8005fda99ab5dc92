package com.melrano.count.data.model.remote.harem

/** Whether a role is in the harem or the palace must grow first. */
data class HaremCheckJoinData(
    val alreadyJoined: Boolean = false,
    val needExpand: Boolean = false,
)
