package com.melrano.count.data.model.remote.chat

/** An intimacy rise with a role: what was added and the total after it. */
data class IntimacyAddData(val intimacyAdd: Int = 0, val intimacyAfter: Int = 0)
