package com.melrano.count.data.api

/** Body that saves a role's lover identity. */
data class IdentitySaveRequest(val aiId: Int, val exclusiveName: String, val bgPersona: String, val roleRelation: String)
