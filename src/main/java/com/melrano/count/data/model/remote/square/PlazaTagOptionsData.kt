package com.melrano.count.data.model.remote.square

/** One plaza tag. */
data class PlazaTagOptionsData(
    val id: Int = 0,
    val tagName: String = "",
)
