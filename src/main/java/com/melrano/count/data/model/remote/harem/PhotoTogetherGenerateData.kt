package com.melrano.count.data.model.remote.harem

/** A generated group photo. */
data class PhotoTogetherGenerateData(val imageUrl: String? = null)
