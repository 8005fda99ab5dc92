/*
 * Reward-ad delegate for the first-unlock dialog. onReward records whether a valid reward arrived,
 * and onAdClose then logs a progress or failure behavior event through the activity's view model
 * and calls the dialog's addAds or fail.
 */
package com.melrano.count.ui.activity

import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.ad.adaction.RewardAdStateDelegate
import com.melrano.count.data.model.BehaviorTrigger
import com.melrano.count.ui.dialog.LoadingDialog
import com.melrano.count.ui.dialog.home.FirstUnlockDialog
import com.melrano.count.viewmodel.ads.AdsViewModel

import android.os.Bundle

class FirstUnlockSureDelegate(
    lookAdNum: Int,
    private val activity: MainActivity,
    private val dialog: FirstUnlockDialog,
    model: AdsViewModel,
    adPlace: String,
    adGroupId: String,
    loadingDialog: LoadingDialog
    ) : RewardAdStateDelegate(model, adPlace, adGroupId, true, lookAdNum, loadingDialog) {
    /**
     * Set only by onReward when the reward is valid and never reset here, so any later close on
     * the same instance also counts as complete.
     */
    var isComplete = false
    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, rewardEventId: String?) {
        super.onAdClose(adEcpmInfo, rewardEventId)
        // The outcome depends on a valid onReward having come before this close; without one the
        // fail branch runs.
        if(isComplete){
            activity.viewModel.behaviorAdd(BehaviorTrigger.AI_ADS_PROGRESS_UPDATE.value,"other","userInto","前置广告页","前置进度更新","","","首页","")
            dialog.addAds()
        }else{
            activity.viewModel.behaviorAdd(BehaviorTrigger.AI_ADS_FAIL.value,"other","other","前置广告页","解锁失败","","","首页","")
            dialog.fail()
        }

    }
    override fun onReward(
        adEcpmInfo: AdEcpmInfo?,
        rewardEventId: String?,
        isRewardValid: Boolean,
        rewardAmount: Int,
        option: Bundle?
    ) {
        super.onReward(adEcpmInfo, rewardEventId, isRewardValid, rewardAmount, option)
        if(isRewardValid){
            isComplete = true
        }
    }
}
