package com.melrano.count.data.api

/** Body of a role search query. */
class SearchQueryRequest
