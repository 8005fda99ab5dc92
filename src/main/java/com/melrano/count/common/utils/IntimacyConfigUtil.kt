package com.melrano.count.common.utils

/** Intimacy levels: level n ([IntimacyConfig.name]) from the n-th threshold on. */
object IntimacyConfigUtil {

    class IntimacyConfig(val name: String?)

    private val thresholds = intArrayOf(0, 50, 200, 500, 1000, 2000)

    /** The level [value] has reached; none below zero. */
    fun getIntimacyConfig(value: Int): IntimacyConfig? =
        thresholds.indexOfLast { value >= it }.takeIf { it >= 0 }?.let { IntimacyConfig("${it + 1}") }
}
