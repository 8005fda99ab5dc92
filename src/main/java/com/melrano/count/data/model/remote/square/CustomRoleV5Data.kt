package com.melrano.count.data.model.remote.square

/** A custom role created through V5. */
class CustomRoleV5Data
