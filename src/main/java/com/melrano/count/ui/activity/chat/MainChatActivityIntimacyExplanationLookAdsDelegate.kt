/*
 * Configures reward-ad state for the intimacy explanation ad by forwarding its arguments to
 * RewardAdStateDelegate with false and 0; it adds no behaviour of its own and overrides nothing.
 */
package com.melrano.count.ui.activity.chat

import com.melrano.count.ad.adaction.RewardAdStateDelegate
import com.melrano.count.ui.dialog.LoadingDialog
import com.melrano.count.viewmodel.ads.AdsViewModel

class MainChatActivityIntimacyExplanationLookAdsDelegate(adGroupId: String, model: AdsViewModel, triggerValue: String, dialog: LoadingDialog, onResult: (Boolean) -> Unit) :
    RewardAdStateDelegate(model, triggerValue, adGroupId, false, 0, dialog, onResult)
