package com.melrano.count.data.model.remote.square

/** A created custom role. */
class CustomRoleCreateData
