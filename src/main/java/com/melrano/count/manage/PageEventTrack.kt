package com.melrano.count.manage

import com.melrano.count.data.model.BehaviorTrigger

/**
 * Page events: [triggerPlaymethod] on [page], sent as a behaviour event through
 * [BehaviorTracker] with the page key as module and [triggerTime] as behaviour type.
 */
object PageEventTrack {

    fun track(page: TrackPage, triggerPlaymethod: BehaviorTrigger, triggerTime: String, content: String? = null, remark: String? = null) {
        BehaviorTracker.add(
            triggerPlaymethod.value, page.target, triggerTime, page.pageName, triggerPlaymethod.desc,
            triggerPlaymethod.desc, content ?: "", "", remark ?: ""
        )
    }
}
