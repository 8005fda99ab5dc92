package com.melrano.count.data.model.remote.role

/** One new-user hobby tag. */
class GuideHobbyTagsData
