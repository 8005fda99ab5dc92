package com.melrano.count.viewmodel.home

import com.melrano.count.common.base.BaseViewModel
import com.melrano.count.manage.BehaviorTracker

/**
 * 首页
 */
class HomeViewModel : BaseViewModel() {

    /** 行为埋点（后台发送，失败忽略）；参数依次对应后端的九个埋点字段 */
    fun behaviorAdd(
        trigger: String,
        targetType: String,
        eventType: String,
        content: String,
        contentKey: String,
        similarity: String,
        comparisonTime: String,
        remark: String,
        intervalTime: String
    ) {
        BehaviorTracker.add(trigger, targetType, eventType, content, contentKey, similarity, comparisonTime, remark, intervalTime)
    }
}
