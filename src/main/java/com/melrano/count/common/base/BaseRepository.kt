/*
 * Helpers for repositories: requestIO runs a call on the IO dispatcher, handleResult rejects a
 * failed HTTP response, and checkResponse unwraps a BaseResponse or throws ApiException.
 */
package com.melrano.count.common.base

import com.melrano.count.data.exception.ApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * Runs backend calls off the main thread and unwraps [BaseResponse], turning every failure into an
 * [ApiException].
 */
open class BaseRepository {

    suspend fun <T> requestIO(block: suspend () -> T): T = withContext(Dispatchers.IO) { block() }

    fun <T> handleResult(response: Response<T>): Response<T> {
        if (!response.isSuccessful) throw ApiException(response.code(), response.message())
        return response
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> checkResponse(code: Int, message: String, body: BaseResponse<T>?): T {
        if (body == null) throw ApiException(code, message)
        // Any backend code other than 200 fails with that code and msg, for example
        // ApiException(401, msg).
        if (body.code != SUCCESS) throw ApiException(body.code, body.msg)
        return body.data as T
    }

    companion object {
        const val SUCCESS = 200
    }
}
