package com.melrano.count.data.api

/** Body of the featured-recommendation request. */
class RecommendFeaturedRequest
