package com.melrano.count.data.model.remote.harem

/** One harem palace or headwear cosmetic. */
class HaremCosmeticData
