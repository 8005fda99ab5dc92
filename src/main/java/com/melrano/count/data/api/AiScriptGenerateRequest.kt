package com.melrano.count.data.api

/** Body of an AI script generation request. */
class AiScriptGenerateRequest
