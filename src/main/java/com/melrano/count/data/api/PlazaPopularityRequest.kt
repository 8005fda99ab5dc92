package com.melrano.count.data.api

/** Body of the plaza popularity and multi-scene list requests: page [current] of the tag [tagId] (0 for all). */
data class PlazaPopularityRequest(val tagId: Int, val current: Int, val size: Int)
