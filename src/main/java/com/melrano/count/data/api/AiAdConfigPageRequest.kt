package com.melrano.count.data.api

/** Body of a paged role config request. */
class AiAdConfigPageRequest
