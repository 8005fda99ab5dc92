package com.melrano.count.data.api

/** 亲密度增加；[intimacyType] 如 reward_video */
data class IntimacyAddRequest(val aiAdConfigId: String, val intimacyType: String)
