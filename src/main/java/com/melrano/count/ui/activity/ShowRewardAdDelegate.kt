/*
 * Reward-ad delegate for NewTaskDialog: after the base close handling, if the reward arrived it
 * passes an id to the dialog's rewardAdComplete.
 */
package com.melrano.count.ui.activity

import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.ad.adaction.RewardAdStateDelegate
import com.melrano.count.ui.dialog.LoadingDialog
import com.melrano.count.ui.dialog.NewTaskDialog
import com.melrano.count.viewmodel.ads.AdsViewModel

class ShowRewardAdDelegate(
    private val dialog: NewTaskDialog,
    model: AdsViewModel,
    adPlace: String,
    adGroupId: String,
    type:Int,
    loadingDialog: LoadingDialog
    ) : RewardAdStateDelegate(model, adPlace, adGroupId,false, type, loadingDialog){


    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, rewardEventId: String?) {
        super.onAdClose(adEcpmInfo, rewardEventId)
        if(isRewardArrived){
            // Prefers the ad's unique id over the reward event id; nothing is sent when both are
            // null or empty.
            val id = adEcpmInfo?.adUniqueId ?: rewardEventId
            if(!id.isNullOrEmpty()){
                dialog.rewardAdComplete(id)
            }
        }
    }


}
