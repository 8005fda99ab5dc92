package com.melrano.count.data.model.remote.square

/** Detail of a story. */
class StoryDetailData
