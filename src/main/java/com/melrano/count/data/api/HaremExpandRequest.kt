package com.melrano.count.data.api

/** 看广告解锁：[groupId] 为本次解锁所看广告的组 id */
data class HaremExpandRequest(val groupId: String)
