package com.melrano.count.data.model.remote.square

/** A custom role created through V5. */
data class CustomRoleV5Data(val roleId: Int = 0)
