package com.melrano.count.data.model.remote.system

/** How many ads unlock the feature named by [code]. */
data class UnlockConfigData(val code: String? = null, val adCount: Int = 0)
