package com.melrano.count.data.model.remote.chat

/** Lover identity of a role and which parts of it are unlocked. */
data class IdentitySaveData(
    val exclusiveName: String? = null,
    val bgPersona: String? = null,
    val roleRelation: String? = null,
    val bgPersonaUnlocked: Boolean = false,
    val roleRelationUnlocked: Boolean = false,
)
