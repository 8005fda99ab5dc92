package com.melrano.count.data.model.remote.square

/** Demo audio of a TTS speaker. */
class TtsSpeakerDemoData
