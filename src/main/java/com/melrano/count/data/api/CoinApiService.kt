package com.melrano.count.data.api

import com.melrano.count.common.base.BaseResponse
import com.melrano.count.data.model.remote.coin.BuyGiftQualificationData
import com.melrano.count.data.model.remote.coin.CoinFlowPageData
import com.melrano.count.data.model.remote.coin.V5CoinPackageData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/** 金币体系 V5 接口 */
interface CoinApiService {

    /** 金币套餐列表 */
    @GET("v5/coin/packages")
    suspend fun packages(): Response<BaseResponse<List<V5CoinPackageData>>>

    /** 购买赠送资格 */
    @GET("v5/coin/buy-gift/qualification")
    suspend fun buyGiftQualification(): Response<BaseResponse<BuyGiftQualificationData>>

    /** 金币流水分页 */
    @POST("v5/coin/flow/page")
    suspend fun coinFlowPage(@Body request: CoinFlowQueryRequest): Response<BaseResponse<CoinFlowPageData>>

}
