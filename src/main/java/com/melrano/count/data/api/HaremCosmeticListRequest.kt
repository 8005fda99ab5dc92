package com.melrano.count.data.api

/** Body of a harem palace or headwear list request. */
class HaremCosmeticListRequest
