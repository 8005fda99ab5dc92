package com.melrano.count.data.model.remote.search

/** Search suggestions. */
class SearchSuggestData
