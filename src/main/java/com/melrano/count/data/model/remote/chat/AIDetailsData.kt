package com.melrano.count.data.model.remote.chat

/** An AI character's details. */
data class AIDetailsData(
    val id: Int? = null,
    val aiName: String? = null,
    val avatar: String? = null,
    val gender: Int? = null,
    val bigImage: String? = null,
    val intimacyValue: Int = 0,
    val greeting: String? = null,
)
