/*
 * Fetches the coin package list, the gift-purchase qualification and paged coin flow records from
 * CoinApiService. The first two wrap the service call in requestIO and handleResult, then pass the
 * Retrofit response's code, message and body to checkResponse to get typed data. The page query
 * goes through fetch with a CoinFlowQueryRequest instead.
 */
package com.melrano.count.data.repository

import com.melrano.count.common.base.BaseRepository
import com.melrano.count.common.base.BaseResponse
import com.melrano.count.data.api.CoinApiService
import com.melrano.count.data.api.CoinFlowQueryRequest
import com.melrano.count.data.api.config.RetrofitConfig
import com.melrano.count.data.model.remote.coin.BuyGiftQualificationData
import com.melrano.count.data.model.remote.coin.CoinFlowPageData
import com.melrano.count.data.model.remote.coin.V5CoinPackageData
import retrofit2.Response

/**
 * 计币包 / 赠币接口。
 */
class CoinRepository : BaseRepository() {

    /**
     * Built lazily, so the Retrofit service is created only when this instance makes its first
     * request.
     */
    private val coinService by lazy {
        RetrofitConfig.createService(CoinApiService::class.java)
    }

    /** 获取 V5 计币包列表 */
    suspend fun packages(): List<V5CoinPackageData> {
        val response = handleResult(requestIO { coinService.packages() })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /** 获取购买赠币资格 */
    suspend fun buyGiftQualification(): BuyGiftQualificationData {
        val response = handleResult(requestIO { coinService.buyGiftQualification() })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /** 金币流水，第 [pageNum] 页 */
    suspend fun coinFlowPage(pageNum: Int, pageSize: Int): CoinFlowPageData =
        fetch { coinService.coinFlowPage(CoinFlowQueryRequest(pageNum, pageSize)) }
}
