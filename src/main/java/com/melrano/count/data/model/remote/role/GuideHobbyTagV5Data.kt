package com.melrano.count.data.model.remote.role

/** A hobby tag offered in the guidance. */
data class GuideHobbyTagV5Data(val id: Long = 0, val tagName: String = "")
