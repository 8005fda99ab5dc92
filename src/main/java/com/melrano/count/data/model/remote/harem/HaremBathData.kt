package com.melrano.count.data.model.remote.harem

/** Result of a harem bath. */
class HaremBathData
