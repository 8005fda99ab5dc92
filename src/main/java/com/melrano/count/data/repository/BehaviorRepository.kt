/*
 * Sends analytics and ad events to BehaviorApiService. Both methods go through fetch, so each one
 * returns the unwrapped data or throws.
 */
package com.melrano.count.data.repository

import com.melrano.count.common.base.BaseRepository
import com.melrano.count.data.api.AdBehaviorRequest
import com.melrano.count.data.api.BehaviorAddRequest
import com.melrano.count.data.api.BehaviorApiService
import com.melrano.count.data.api.config.RetrofitConfig

/**
 * 行为埋点与广告行为上报。
 */
class BehaviorRepository : BaseRepository() {

    /**
     * Built by RetrofitConfig on first use, not when the repository is created.
     */
    private val service by lazy { RetrofitConfig.createService(BehaviorApiService::class.java) }

    /** 行为埋点，返回事件 id */
    suspend fun behaviorAdd(
        triggerPoint: String,
        behaviorModule: String,
        behaviorType: String,
        behaviorTarget: String,
        behaviorTargetType: String,
        contentName: String,
        contentDetail: String,
        referer: String,
        behaviorDetail: String
    ): String = fetch {
        // All nine values are Strings passed by position, so their order must match
        // BehaviorAddRequest's constructor. A swapped pair still compiles but sends values under
        // the wrong fields.
        service.behaviorAdd(
            BehaviorAddRequest(
                triggerPoint, behaviorModule, behaviorType, behaviorTarget, behaviorTargetType,
                contentName, contentDetail, referer, behaviorDetail
            )
        )
    }

    /** 广告行为上报 */
    suspend fun adBehaviorUpload(request: AdBehaviorRequest): Boolean = fetch { service.adBehaviorUpload(request) }
}
