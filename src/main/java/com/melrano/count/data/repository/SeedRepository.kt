/*
 * Wraps the seed endpoints as suspend functions that each return the decoded body or null. Each
 * call runs one SeedApiService method inside requestIO, passes the outcome through handleResult to
 * get a response, then gives its code, message and body to checkResponse from BaseRepository. The
 * service is built lazily on first use and shared by all four calls, so they keep no other state
 * and need no call order.
 */
package com.melrano.count.data.repository

import com.melrano.count.common.base.BaseRepository
import com.melrano.count.common.utils.LogUtil
import com.melrano.count.data.api.SeedApiService
import com.melrano.count.data.api.SeedClaimRequest
import com.melrano.count.data.api.SeedSubmissionRequest
import com.melrano.count.data.api.config.RetrofitConfig
import com.melrano.count.data.model.remote.seed.SeedClaimResultData
import com.melrano.count.data.model.remote.seed.SeedHomeData
import com.melrano.count.data.model.remote.seed.SeedMineData
import com.melrano.count.data.model.remote.seed.SeedSubmissionResultData

class SeedRepository : BaseRepository() {

    /**
     * The lazy delegate defers createService until the first request and is synchronized by
     * default, so concurrent first calls still get one instance.
     */
    private val apiService: SeedApiService by lazy {
        RetrofitConfig.createService(SeedApiService::class.java)
    }

    suspend fun seedHome(): SeedHomeData? {
        val response = requestIO {
            apiService.seedHome()
        }.let { handleResult(it) }
        // The return type is nullable, so callers must handle a null result as well as a decoded
        // SeedHomeData.
        return checkResponse(response.code(), response.message(), response.body())
    }

    suspend fun seedSubmissionMine(): SeedMineData? {
        val response = requestIO {
            apiService.seedSubmissionMine()
        }.let { handleResult(it) }
        return checkResponse(response.code(), response.message(), response.body())
    }

    suspend fun seedSubmission(
        evidenceImageUrls: List<String>,
        shareContent: String,
        selectedTierCode: String
    ): SeedSubmissionResultData? {
        // The three arguments go into the request positionally, and the string form of the request
        // is logged under the OkHttp tag before the call.
        val requestBody = SeedSubmissionRequest(evidenceImageUrls, shareContent, selectedTierCode)
        LogUtil.w("okhttp.OkHttpClient", "plainBody:$requestBody")
        val response = requestIO {
            apiService.seedSubmission(requestBody)
        }.let { handleResult(it) }
        return checkResponse(response.code(), response.message(), response.body())
    }

    suspend fun seedClaim(submissionId: Long): SeedClaimResultData? {
        // The request holds only the submission id, and it is logged the same way as a submission
        // body.
        val requestBody = SeedClaimRequest(submissionId)
        LogUtil.w("okhttp.OkHttpClient", "plainBody:$requestBody")
        val response = requestIO {
            apiService.seedClaim(requestBody)
        }.let { handleResult(it) }
        return checkResponse(response.code(), response.message(), response.body())
    }
}
