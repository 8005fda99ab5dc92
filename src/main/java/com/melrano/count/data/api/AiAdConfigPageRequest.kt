package com.melrano.count.data.api

/** Body of a paged role config request; [type] names the list ("" ranking, "featured", "banner"). */
data class AiAdConfigPageRequest(val current: Int, val size: Int, val gender: Int, val type: String)
