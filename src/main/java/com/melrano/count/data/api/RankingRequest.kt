package com.melrano.count.data.api

/** Body of the intimacy ranking request. */
class RankingRequest
