package com.melrano.count.data.model.remote.harem

/** Result of a harem bath: what she says and the intimacy after it. */
data class HaremBathData(val content: String? = null, val intimacyAfter: Int = 0)
