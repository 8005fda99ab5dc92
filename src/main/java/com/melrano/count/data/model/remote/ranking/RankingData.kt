package com.melrano.count.data.model.remote.ranking

/** One entry of an intimacy ranking. */
class RankingData
