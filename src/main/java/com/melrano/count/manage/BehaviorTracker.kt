package com.melrano.count.manage

import com.melrano.count.common.utils.LogUtil
import com.melrano.count.data.model.BehaviorTrigger
import com.melrano.count.data.repository.BehaviorRepository
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Behaviour tracking. Events go out in the background, outliving the screen that sent them; a
 * failed event is only logged.
 */
object BehaviorTracker {

    private const val TAG = "BehaviorTracker"

    private val repository by lazy { BehaviorRepository() }

    /** Tracks [trigger] on page [contentName]; the trigger's desc is the target type. */
    fun track(trigger: BehaviorTrigger, behaviorType: String, contentName: String, contentDetail: String, referer: String = "") {
        add(trigger.value, "other", behaviorType, contentName, trigger.desc, contentName, contentDetail, referer, "")
    }

    /** Sends one behaviour event with the backend's nine fields. */
    @OptIn(DelicateCoroutinesApi::class)
    fun add(
        triggerPoint: String,
        behaviorModule: String,
        behaviorType: String,
        behaviorTarget: String,
        behaviorTargetType: String,
        contentName: String,
        contentDetail: String,
        referer: String,
        behaviorDetail: String
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                repository.behaviorAdd(
                    triggerPoint, behaviorModule, behaviorType, behaviorTarget, behaviorTargetType,
                    contentName, contentDetail, referer, behaviorDetail
                )
            } catch (e: Exception) {
                LogUtil.w(TAG, "behaviorAdd $triggerPoint failed: ${e.message}")
            }
        }
    }
}
