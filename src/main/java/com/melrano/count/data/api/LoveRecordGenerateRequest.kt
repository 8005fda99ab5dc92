package com.melrano.count.data.api

/** 生成恋爱记录卡片 */
data class LoveRecordGenerateRequest(val aiId: String)
