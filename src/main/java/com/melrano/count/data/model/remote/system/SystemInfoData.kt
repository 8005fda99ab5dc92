package com.melrano.count.data.model.remote.system

/** System settings; [ad] holds the ad SDK configuration. */
data class SystemInfoData(val ad: AdConfigData? = null)
