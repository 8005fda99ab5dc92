/*
 * Makes one ChatApiService call through fetch and returns its role list.
 */
package com.melrano.count.data.repository

import com.melrano.count.common.base.BaseRepository
import com.melrano.count.data.api.ChatApiService
import com.melrano.count.data.api.config.RetrofitConfig
import com.melrano.count.data.model.remote.chat.AIDetailsData

/** 消息：已开启单聊的角色 */
class MessageRepository : BaseRepository() {

    private val service by lazy { RetrofitConfig.createService(ChatApiService::class.java) }

    /**
     * Decodes a list of the same AIDetailsData type that ChatRepository.getAiAdConfig returns.
     */
    suspend fun singleUnlockedRoles(): List<AIDetailsData> = fetch { service.singleUnlockedRoles() }
}
