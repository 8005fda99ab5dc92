package com.melrano.count.ad

import java.util.UUID
import kotlin.random.Random

/** Ids that tie reported ad events together. */
object AdIdGenerator {
    /** A new id for a group of ads watched toward one goal. */
    fun generateIdForAdGroupId(): String = UUID.randomUUID().toString().replace("-", "")

    /** A new request id, used when the SDK gives none. */
    fun generateIdForKS(): String = "ks_${System.currentTimeMillis()}_${Random.nextInt(100000, 1000000)}"
}
