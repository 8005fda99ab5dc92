package com.melrano.count.data.api

/** Body of the V5 custom role creation request; [gender] 1 male, 2 female. */
data class CustomRoleCreateV5Request(val aiName: String, val gender: Int, val persona: String)
