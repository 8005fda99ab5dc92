package com.melrano.count.data.repository

import com.melrano.count.common.base.BaseRepository
import com.melrano.count.common.base.BaseResponse
import retrofit2.Response

/**
 * Runs one backend call off the main thread and returns its data; an HTTP error or a failure
 * code throws ApiException.
 */
internal suspend fun <T> BaseRepository.fetch(call: suspend () -> Response<BaseResponse<T>>): T {
    val response = handleResult(requestIO { call() })
    return checkResponse(response.code(), response.message(), response.body())
}
