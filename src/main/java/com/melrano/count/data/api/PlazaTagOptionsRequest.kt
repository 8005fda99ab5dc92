package com.melrano.count.data.api

/** Body of a plaza tag options request: [tab] is popularity, multi_scene or story. */
data class PlazaTagOptionsRequest(val tab: String)
