/*
 * Wraps four vest endpoints as suspend calls that take no arguments. Each returns what
 * BaseRepository's fetch yields for it. The service is built lazily, once per instance.
 */
package com.melrano.count.data.repository

import com.melrano.count.common.base.BaseRepository
import com.melrano.count.data.api.VestApiService
import com.melrano.count.data.api.config.RetrofitConfig
import com.melrano.count.data.model.remote.vest.VestChatModeData
import com.melrano.count.data.model.remote.vest.VestFirstChargeDisplayData
import com.melrano.count.data.model.remote.vest.VestHomeGateData

/**
 * 马甲接口：首页关卡、聊天模式、首充展示。
 */
class VestRepository : BaseRepository() {

    private val service by lazy { RetrofitConfig.createService(VestApiService::class.java) }

    suspend fun homeGate(): VestHomeGateData = fetch { service.homeGate() }

    suspend fun chatModeGet(): VestChatModeData = fetch { service.chatModeGet() }

    /**
     * Returns the same VestChatModeData type as chatModeGet, so a caller can take the chat mode
     * from this response.
     */
    suspend fun chatModeMarkGuideShown(): VestChatModeData = fetch { service.chatModeMarkGuideShown() }

    suspend fun firstChargeDisplay(): VestFirstChargeDisplayData = fetch { service.firstChargeDisplay() }
}
