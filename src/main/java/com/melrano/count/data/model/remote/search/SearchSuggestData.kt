package com.melrano.count.data.model.remote.search

/** Search suggestions: names that contain the keyword. */
data class SearchSuggestData(val words: List<String> = emptyList())
