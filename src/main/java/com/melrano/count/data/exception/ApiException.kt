package com.melrano.count.data.exception

/**
 * A failed request: an HTTP error status or a backend code other than success.
 */
class ApiException(val code: Int, val msg: String?) : Exception(msg)
