package com.melrano.count.data.api

/** Sets off adventure stage [stageId] with the chosen roles and friends. */
data class AdventureStartRequest(val stageId: Int, val aiIds: List<String>, val friendIds: List<String>)

/** A stage's speed-up (after the ads of [groupId]) or claim. */
data class AdventureStageRequest(val stageId: Int, val groupId: String? = null)

/** A spin of the lucky wheel after the ads of [groupId]. */
data class LuckyWheelDrawRequest(val groupId: String)
