package com.melrano.count.data.model.remote.harem

/** Harem palace expansion state. */
class HaremExpandData
