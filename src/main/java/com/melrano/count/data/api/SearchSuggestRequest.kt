package com.melrano.count.data.api

/** Body of a search-suggestion request. */
data class SearchSuggestRequest(val keyword: String)
