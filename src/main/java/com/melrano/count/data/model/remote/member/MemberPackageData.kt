package com.melrano.count.data.model.remote.member

/** One member package. */
data class MemberPackageData(val id: Long = 0, val packageName: String? = null, val price: String? = null)
