package com.melrano.count.data.api

/** Body of a role search query. */
data class SearchQueryRequest(val keyword: String)
