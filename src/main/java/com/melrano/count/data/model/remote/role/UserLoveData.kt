package com.melrano.count.data.model.remote.role

/** Saved new-user preferences. */
class UserLoveData
