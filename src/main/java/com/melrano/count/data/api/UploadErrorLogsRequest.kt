package com.melrano.count.data.api

/** 上传错误日志 */
data class UploadErrorLogsRequest(val logs: String, val versionCode: String, val level: String)
