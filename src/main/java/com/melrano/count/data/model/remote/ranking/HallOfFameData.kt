package com.melrano.count.data.model.remote.ranking

/** One page of the hall of fame. */
class HallOfFameData
