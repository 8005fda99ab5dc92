package com.melrano.count.data.api

import com.melrano.count.common.base.BaseResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/** 埋点接口 */
interface BehaviorApiService {

    /** 行为埋点，返回事件 id */
    @POST("behavior/add")
    suspend fun behaviorAdd(@Body request: BehaviorAddRequest): Response<BaseResponse<String>>

    /** 广告行为上报 */
    @POST("behavior/ad/upload")
    suspend fun adBehaviorUpload(@Body request: AdBehaviorRequest): Response<BaseResponse<Boolean>>
}
