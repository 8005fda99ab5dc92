package com.melrano.count.data.model.remote.user

/** One identity badge shown on the user's profile. */
data class V5MyIdentityBadgeData(val imageUrl: String? = null)
