/*
 * Loads and acts on the task centre and invite page: user info, banners, the invite share panel,
 * invite activity and tiers, the task list and ad rewards. Each method makes one repository call
 * and sends the answer to one MutableLiveData. A private load routes every failure message to
 * errorState. Both ad-completion calls publish into the same taskRewardResult, so the value alone
 * does not tell which kind of ad earned it.
 */
package com.melrano.count.viewmodel

import androidx.lifecycle.MutableLiveData
import com.melrano.count.common.base.BaseViewModel
import com.melrano.count.data.model.remote.activity.InviteActivityData
import com.melrano.count.data.model.remote.activity.InviteClaimTierData
import com.melrano.count.data.model.remote.activity.InviteSharePanelData
import com.melrano.count.data.model.remote.system.BannerConfigData
import com.melrano.count.data.model.remote.task.TaskData
import com.melrano.count.data.model.remote.task.TaskRewardData
import com.melrano.count.data.model.remote.user.UserInfoData
import com.melrano.count.data.repository.MineRepository
import com.melrano.count.data.repository.UserRepository

/** 任务中心与邀请页 */
class TaskViewModel : BaseViewModel() {

    /**
     * Built lazily, so a repository is constructed only when a method first uses it.
     */
    private val userRepository by lazy { UserRepository() }
    private val mineRepository by lazy { MineRepository() }

    val userInfoResult = MutableLiveData<UserInfoData>()
    val inviteSharePanelResult = MutableLiveData<InviteSharePanelData>()
    val inviteActivityResult = MutableLiveData<InviteActivityData>()
    val inviteClaimTierResult = MutableLiveData<InviteClaimTierData>()
    val bannerListResult = MutableLiveData<List<BannerConfigData>>()
    val taskListResult = MutableLiveData<List<TaskData>>()
    /** Coins each completed task ad earned. */
    val taskRewardResult = MutableLiveData<TaskRewardData>()

    fun findUserInfo() = load { userInfoResult.value = userRepository.findUserInfo() }

    /**
     * bannerListResult is one LiveData for every position, so after loading two positions it holds
     * whichever answer arrived last.
     */
    fun bannerList(position: String) = load { bannerListResult.value = mineRepository.bannerList(position) }

    fun inviteSharePanel() = load { inviteSharePanelResult.value = mineRepository.inviteSharePanel() }

    fun inviteActivity() = load { inviteActivityResult.value = mineRepository.inviteActivity() }

    fun inviteClaimTier(tierId: Long) = load { inviteClaimTierResult.value = mineRepository.inviteClaimTier(tierId) }

    fun taskList() = load { taskListResult.value = mineRepository.taskList() }

    /** 任务广告 [eventId] 看完 */
    fun adCompletion(eventId: String) = load { taskRewardResult.value = mineRepository.adCompletion(eventId) }

    /** 邀请奖励广告 [transId] 看完 */
    fun referralAdCompletion(transId: String) = load { taskRewardResult.value = mineRepository.referralAdCompletion(transId) }

    private fun load(request: suspend () -> Unit) = launchRequest(request) { errorState.value = it }
}
