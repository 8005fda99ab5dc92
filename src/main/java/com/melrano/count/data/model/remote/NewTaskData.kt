package com.melrano.count.data.model.remote

/** The new user's task: [type] 1 is watching an ad for [rewardCoin] coins; [taskStatus] "0" open, "2" done. */
data class NewTaskData(val type: Int = 0, val taskStatus: String = "", val title: String? = null, val rewardCoin: Int = 0)
