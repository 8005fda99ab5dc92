package com.melrano.count.data.api

/** 许愿与反馈 */
data class UserFeedbackRequest(val aiTask: String, val interactiveScene: String, val chatCelebrity: String)
