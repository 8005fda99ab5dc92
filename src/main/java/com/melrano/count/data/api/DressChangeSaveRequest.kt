package com.melrano.count.data.api

/** Body that saves the chosen outfit: album picture [albumId] of role [aiId]. */
data class DressChangeSaveRequest(val aiId: Int, val albumId: Int)
