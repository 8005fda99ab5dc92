package com.melrano.count.data.api

/** Body of a ranking detail request. */
class RankingDetailRequest
