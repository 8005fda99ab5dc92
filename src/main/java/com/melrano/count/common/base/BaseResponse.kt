package com.melrano.count.common.base

/**
 * Envelope of every backend answer: [code] 200 means success, [msg] explains a failure and [data]
 * carries the payload.
 */
data class BaseResponse<T>(
    val code: Int = 0,
    val msg: String? = null,
    val data: T? = null,
)
