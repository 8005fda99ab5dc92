package com.melrano.count.data.model.remote.chat

/** Request body of ChatApiService; its screen's issue adds the fields. */
class ImageGenerationCreateRequest
