package com.melrano.count.data.api

/** Body of the home recommend-all feed request. */
class RecommendAllRequest
