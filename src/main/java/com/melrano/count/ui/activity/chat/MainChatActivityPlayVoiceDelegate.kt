/*
 * Reward-ad state that forwards its arguments to RewardAdStateDelegate with false and 0, and
 * extends ad closing with a reward check.
 */
package com.melrano.count.ui.activity.chat

import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.ad.adaction.RewardAdStateDelegate
import com.melrano.count.ui.dialog.LoadingDialog
import com.melrano.count.viewmodel.ads.AdsViewModel

class MainChatActivityPlayVoiceDelegate(adGroupId: String, model: AdsViewModel, triggerValue: String, dialog: LoadingDialog, onResult: (Boolean) -> Unit) :
    RewardAdStateDelegate(model, triggerValue, adGroupId, false, 0, dialog, onResult) {

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)

        // Same close sequence as MainChatActivityIntimacyUpDelegate; the returned flag is not
        // used.
        isRewardArrived()
    }
}
