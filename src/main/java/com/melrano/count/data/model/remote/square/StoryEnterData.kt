package com.melrano.count.data.model.remote.square

/** Result of entering a story. */
class StoryEnterData
