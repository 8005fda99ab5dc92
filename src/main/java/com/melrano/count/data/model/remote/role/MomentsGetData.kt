package com.melrano.count.data.model.remote.role

/** Moments of a role. */
class MomentsGetData
