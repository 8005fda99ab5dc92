/*
 * Reads the user's member orders from MineApiService one page at a time through fetch.
 */
package com.melrano.count.data.repository

import com.melrano.count.common.base.BaseRepository
import com.melrano.count.data.api.MemberOrderPageRequest
import com.melrano.count.data.api.MineApiService
import com.melrano.count.data.api.config.RetrofitConfig
import com.melrano.count.data.model.remote.member.V5MemberOrderPageData

/** 会员订单 */
class MemberRepository : BaseRepository() {

    /**
     * Built on first use. MineRepository makes its own MineApiService separately.
     */
    private val service by lazy { RetrofitConfig.createService(MineApiService::class.java) }

    /** 第 [pageNum] 页会员订单，每页 [pageSize] 条 */
    suspend fun memberOrderPage(pageNum: Int, pageSize: Int): V5MemberOrderPageData =
        fetch { service.memberOrderPage(MemberOrderPageRequest(pageNum, pageSize)) }
}
