package com.melrano.count.data.api

import com.melrano.count.common.base.BaseResponse
import com.melrano.count.data.model.remote.seed.SeedClaimResultData
import com.melrano.count.data.model.remote.seed.SeedHomeData
import com.melrano.count.data.model.remote.seed.SeedMineData
import com.melrano.count.data.model.remote.seed.SeedSubmissionResultData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/** 种草官计划接口 */
interface SeedApiService {

    /** 计划首页：奖励档位 */
    @GET("v5/seed/home")
    suspend fun seedHome(): Response<BaseResponse<SeedHomeData>>

    /** 我的投稿 */
    @GET("v5/seed/submission/mine")
    suspend fun seedSubmissionMine(): Response<BaseResponse<SeedMineData>>

    /** 投稿 */
    @POST("v5/seed/submission")
    suspend fun seedSubmission(@Body request: SeedSubmissionRequest): Response<BaseResponse<SeedSubmissionResultData>>

    /** 领取投稿奖励 */
    @POST("v5/seed/claim")
    suspend fun seedClaim(@Body request: SeedClaimRequest): Response<BaseResponse<SeedClaimResultData>>
}
