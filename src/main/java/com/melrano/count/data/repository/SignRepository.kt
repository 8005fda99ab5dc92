/*
 * Wraps SignApiService for invited friends, the adventure stages and the lucky wheel; each method
 * is one fetch call. Adventure calls are keyed by stageId: start sends lists of ai and friend ids,
 * speed-up adds an ad group, and claim returns an Int.
 */
package com.melrano.count.data.repository

import com.melrano.count.common.base.BaseRepository
import com.melrano.count.data.api.AdventureStageRequest
import com.melrano.count.data.api.AdventureStartRequest
import com.melrano.count.data.api.LuckyWheelDrawRequest
import com.melrano.count.data.api.SignApiService
import com.melrano.count.data.api.config.RetrofitConfig
import com.melrano.count.data.model.remote.activity.AdventureStatusData
import com.melrano.count.data.model.remote.activity.InviteFriendsData
import com.melrano.count.data.model.remote.activity.LuckyWheelData

/** 福利活动：邀请的好友、冒险与幸运转盘 */
class SignRepository : BaseRepository() {

    /**
     * Made on first use by RetrofitConfig.
     */
    private val service by lazy { RetrofitConfig.createService(SignApiService::class.java) }

    suspend fun inviteFriends(): InviteFriendsData = fetch { service.inviteFriends() }

    suspend fun adventureStatus(): AdventureStatusData = fetch { service.adventureStatus() }

    suspend fun adventureStart(stageId: Int, aiIds: List<String>, friendIds: List<String>): Boolean =
        fetch { service.adventureStart(AdventureStartRequest(stageId, aiIds, friendIds)) }

    suspend fun adventureSpeedUp(stageId: Int, groupId: String): Boolean =
        fetch { service.adventureSpeedUp(AdventureStageRequest(stageId, groupId)) }

    /**
     * Built with stageId alone, so AdventureStageRequest's group id is left at its default.
     */
    suspend fun adventureClaim(stageId: Int): Int = fetch { service.adventureClaim(AdventureStageRequest(stageId)) }

    suspend fun luckyWheel(): LuckyWheelData = fetch { service.luckyWheel() }

    /**
     * Answers with the same LuckyWheelData type as luckyWheel.
     */
    suspend fun luckyWheelDraw(groupId: String): LuckyWheelData = fetch { service.luckyWheelDraw(LuckyWheelDrawRequest(groupId)) }
}
