package com.melrano.count.data.model.remote.search

/** Result of a role search. */
class SearchQueryData
