package com.melrano.count.data.model.remote.square

/** Detail of a V5 custom role. */
class CustomRoleDetailData
