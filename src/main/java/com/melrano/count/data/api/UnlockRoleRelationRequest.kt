package com.melrano.count.data.api

/** Body that unlocks a role's background persona or relation. */
class UnlockRoleRelationRequest
