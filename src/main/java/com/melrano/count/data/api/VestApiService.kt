package com.melrano.count.data.api

import com.melrano.count.common.base.BaseResponse
import com.melrano.count.data.model.remote.vest.VestChatModeData
import com.melrano.count.data.model.remote.vest.VestFirstChargeDisplayData
import com.melrano.count.data.model.remote.vest.VestHomeGateData
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.POST

/** 马甲接口：首页关卡、聊天模式、首充 */
interface VestApiService {

    /** 首页关卡：是否需要强制付费引导 */
    @GET("v5/vest/home-gate")
    suspend fun homeGate(): Response<BaseResponse<VestHomeGateData>>

    /** 聊天模式状态 */
    @GET("v5/vest/chat-mode")
    suspend fun chatModeGet(): Response<BaseResponse<VestChatModeData>>

    /** 标记今日已展示聊天模式引导 */
    @POST("v5/vest/chat-mode/guide-shown")
    suspend fun chatModeMarkGuideShown(): Response<BaseResponse<VestChatModeData>>

    /** 首充礼包展示 */
    @GET("v5/vest/first-charge/display")
    suspend fun firstChargeDisplay(): Response<BaseResponse<VestFirstChargeDisplayData>>
}
