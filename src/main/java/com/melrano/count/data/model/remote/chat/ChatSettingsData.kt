package com.melrano.count.data.model.remote.chat

/** The chat settings for one AI: the persona the user has set for it. */
data class ChatSettingsData(val personaDescription: String? = null, val personaPreference: String? = null)
