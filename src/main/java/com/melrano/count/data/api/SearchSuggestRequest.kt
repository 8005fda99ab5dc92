package com.melrano.count.data.api

/** Body of a search-suggestion request. */
class SearchSuggestRequest
