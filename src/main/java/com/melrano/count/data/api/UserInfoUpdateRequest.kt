package com.melrano.count.data.api

/** Body of a nickname change. */
data class UserInfoUpdateRequest(val nickname: String?)
