package com.melrano.count.data.model.remote.system

/** A banner; [jumpType] "external" opens [jumpUrl] in the browser. */
data class BannerConfigData(val imageUrl: String? = null, val jumpUrl: String? = null, val jumpType: String? = null)
