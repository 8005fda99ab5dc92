package com.melrano.count.data.model.remote.ranking

/** Ranking detail of a role. */
class IntimacyData
