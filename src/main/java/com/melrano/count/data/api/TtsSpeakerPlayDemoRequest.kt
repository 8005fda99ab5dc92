package com.melrano.count.data.api

/** Body of a TTS speaker demo request. */
class TtsSpeakerPlayDemoRequest
