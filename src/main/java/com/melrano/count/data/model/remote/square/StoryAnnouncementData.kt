package com.melrano.count.data.model.remote.square

/** Story announcement. */
class StoryAnnouncementData
