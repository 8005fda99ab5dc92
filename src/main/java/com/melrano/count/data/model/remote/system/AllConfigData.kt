package com.melrano.count.data.model.remote.system

import com.melrano.count.data.model.remote.ad.AdData

/** The app's whole configuration: system settings and the front-ad settings. */
data class AllConfigData(val sys: SystemInfoData? = null, val advertisement: AdData? = null)
