package com.melrano.count.data.api

/** 亲密度列表：[celebrity] 为名字片段（空为全部），[gender] 为空时不限 */
data class IntimacyListRequest(val celebrity: String?, val gender: Int?)
