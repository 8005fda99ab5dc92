package com.melrano.count.data.model.remote.chat

/** Result of an ad-driven intimacy boost. */
class IntimacyBoostByAdData
