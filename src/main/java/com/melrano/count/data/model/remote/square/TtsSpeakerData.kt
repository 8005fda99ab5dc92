package com.melrano.count.data.model.remote.square

/** One TTS speaker. */
class TtsSpeakerData
