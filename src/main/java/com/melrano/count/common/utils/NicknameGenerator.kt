package com.melrano.count.common.utils

/** A nickname for a user who has set none, the same for the same user id. */
object NicknameGenerator {
    private val first = listOf("温柔的", "勇敢的", "安静的", "快乐的", "神秘的", "可爱的", "深情的", "自由的")
    private val second = listOf("星星", "月光", "清风", "海浪", "晨露", "小鹿", "白云", "萤火")

    fun generate(userId: String?): String {
        val hash = (userId ?: "").hashCode() and Int.MAX_VALUE
        return first[hash % first.size] + second[hash / first.size % second.size] + (userId?.takeLast(4) ?: "")
    }
}
