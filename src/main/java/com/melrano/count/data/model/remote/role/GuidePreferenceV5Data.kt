package com.melrano.count.data.model.remote.role

/** The guide preferences the backend stored for the user. */
data class GuidePreferenceV5Data(val gender: Int = 0, val tagIds: List<Long> = emptyList(), val type: Int = 0)
