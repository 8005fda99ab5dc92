package com.melrano.count.data.api

/** Body of the TTS speaker list request. */
class TtsSpeakerListRequest
