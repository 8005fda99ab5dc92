package com.melrano.count.manage

import com.melrano.count.data.model.BehaviorTrigger

/**
 * Page events: [trigger] on [page], sent as a behaviour event through
 * [BehaviorTracker] with the page key as module and [behaviorType] as behaviour type.
 */
object PageEventTrack {

    fun track(page: TrackPage, trigger: BehaviorTrigger, behaviorType: String, content: String? = null, remark: String? = null) {
        BehaviorTracker.add(
            trigger.value, page.target, behaviorType, page.pageName, trigger.desc,
            trigger.desc, content ?: "", "", remark ?: ""
        )
    }
}
