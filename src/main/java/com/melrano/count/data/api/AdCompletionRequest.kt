package com.melrano.count.data.api

/** Body reporting the new-user task's ad [eventId] as watched. */
data class AdCompletionRequest(val eventId: String)
