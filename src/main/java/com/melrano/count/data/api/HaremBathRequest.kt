package com.melrano.count.data.api

/** Body of a harem bath request. */
class HaremBathRequest
