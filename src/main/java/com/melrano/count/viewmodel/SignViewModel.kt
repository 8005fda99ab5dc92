/*
 * Drives the welfare screen's adventure and lucky-wheel requests through a private load that sends
 * each failure message to errorState. Every adventure action is two sequential requests: first the
 * action, then a fresh adventureStatus. This refreshes adventureStatusResult after each change.
 */
package com.melrano.count.viewmodel

import androidx.lifecycle.MutableLiveData
import com.melrano.count.common.base.BaseViewModel
import com.melrano.count.data.model.remote.activity.AdventureStatusData
import com.melrano.count.data.model.remote.activity.LuckyWheelData
import com.melrano.count.data.repository.SignRepository

/** 福利活动：冒险（出发、看视频加速、领取）与幸运转盘（看视频抽奖），失败进 errorState */
class SignViewModel : BaseViewModel() {
    private val repository by lazy { SignRepository() }

    val adventureStatusResult = MutableLiveData<AdventureStatusData>()
    val adventureClaimResult = MutableLiveData<Int>()
    val luckyWheelResult = MutableLiveData<LuckyWheelData>()
    val luckyWheelDrawResult = MutableLiveData<LuckyWheelData>()

    fun adventureStatus() = load { adventureStatusResult.value = repository.adventureStatus() }

    /** Each change of a stage is followed by the fresh status. */
    fun adventureStart(stageId: Int, aiIds: List<String>, friendIds: List<String>) =
        load { repository.adventureStart(stageId, aiIds, friendIds); adventureStatusResult.value = repository.adventureStatus() }

    fun adventureSpeedUp(stageId: Int, groupId: String) =
        load { repository.adventureSpeedUp(stageId, groupId); adventureStatusResult.value = repository.adventureStatus() }

    /**
     * The claimed amount is published before the status is fetched. If the status request then
     * fails, the claim result has still been delivered.
     */
    fun adventureClaim(stageId: Int) = load {
        adventureClaimResult.value = repository.adventureClaim(stageId)
        adventureStatusResult.value = repository.adventureStatus()
    }

    fun luckyWheel() = load { luckyWheelResult.value = repository.luckyWheel() }

    /**
     * The draw publishes to its own LiveData, separate from luckyWheelResult, so a draw does not
     * replace the wheel data already loaded.
     */
    fun luckyWheelDraw(groupId: String) = load { luckyWheelDrawResult.value = repository.luckyWheelDraw(groupId) }

    private fun load(request: suspend () -> Unit) = launchRequest(request) { errorState.value = it }
}
