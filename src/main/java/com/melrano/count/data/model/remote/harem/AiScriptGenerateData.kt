package com.melrano.count.data.model.remote.harem

/** Result of an AI script generation. */
class AiScriptGenerateData
