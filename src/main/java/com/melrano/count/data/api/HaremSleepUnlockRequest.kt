package com.melrano.count.data.api

/** Body that unlocks a harem sleep story; [groupId] names the ads watched for it, if any. */
data class HaremSleepUnlockRequest(val groupId: String, val aiId: Int)
