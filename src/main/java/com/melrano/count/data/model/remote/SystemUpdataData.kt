package com.melrano.count.data.model.remote

/** A new version to install from [apkPath]; a forced one leaves no way past it. */
data class SystemUpdataData(
    val tksyVersionUpdateSubChannelId: Long = 0,
    val content: String? = null,
    val apkPath: String? = null,
    val isForceUpdate: Boolean = false,
)
