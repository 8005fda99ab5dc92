package com.melrano.count.data.api

/** Body of the home recommend-all feed request: page [current] of [size], roles of [gender] (0 all). */
data class RecommendAllRequest(val current: Int, val size: Int, val gender: Int)
