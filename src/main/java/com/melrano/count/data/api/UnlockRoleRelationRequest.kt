package com.melrano.count.data.api

/** Body that unlocks a role's background persona or relation, with the ad group that paid for it. */
data class UnlockRoleRelationRequest(val aiId: Int, val adGroupId: String)
