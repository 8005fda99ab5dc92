package com.melrano.count.data.model.remote.activity

/** The user's invite code and the page a shared invite opens. */
data class InviteSharePanelData(val inviteCode: String? = null, val landingUrl: String? = null)

/** One reward tier: [rewardCoin] once [needCount] friends are invited; [status] LOCKED, CLAIMABLE or CLAIMED. */
data class InviteTierData(val tierId: Long = 0, val needCount: Int = 0, val rewardCoin: Int = 0, val status: String? = null)

/** The user's invites: how many friends, the coins they earned, the rule text and the tiers. */
data class InviteActivityData(
    val invitedCount: Int = 0,
    val earnedCoin: Int = 0,
    val inviteDesc: String? = null,
    val tiers: List<InviteTierData> = emptyList(),
)

/** A tier claim; [alreadyClaimed] when it had been claimed before. */
data class InviteClaimTierData(val alreadyClaimed: Boolean = false, val rewardCoin: Int = 0)

/** A friend the user invited. */
data class InviteUserData(val userId: Long? = null, val avatar: String? = null, val nickname: String? = null)

/** The friends the user invited. */
data class InviteFriendsData(val friends: List<InviteUserData> = emptyList())
