package com.melrano.count.data.model.remote.square

/** Whether the user must still unlock (by ads) the creation of an own role. */
data class CustomCreatePermissionData(val needUnlock: Boolean = false)
