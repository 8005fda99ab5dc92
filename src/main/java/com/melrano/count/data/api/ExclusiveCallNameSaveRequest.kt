package com.melrano.count.data.api

/** 专属称呼：角色 [aiAdConfigId] 对用户的称呼 */
data class ExclusiveCallNameSaveRequest(val aiAdConfigId: String, val callName: String)
