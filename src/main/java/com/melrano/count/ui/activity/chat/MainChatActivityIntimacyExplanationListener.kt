/*
 * Handles the buttons of the chat page's intimacy explanation dialog for MainChatActivity. Each
 * button first passes a BehaviorTrigger value and fixed labels to the activity's behaviorAdd, then
 * acts: lookAds shows a reward ad whose result callback asks the view model to boost intimacy, and
 * openVIP opens VipNewActivity.
 */
package com.melrano.count.ui.activity.chat

import android.content.Intent
import android.widget.FrameLayout
import com.melrano.count.ad.AdShowManager
import com.melrano.count.ad.AdTrigger
import com.melrano.count.data.model.BehaviorTrigger
import com.melrano.count.ui.activity.VipNewActivity
import com.melrano.count.ui.dialog.chat.IntimacyExplanationDialog

class MainChatActivityIntimacyExplanationListener(private val activity: MainChatActivity, private val adGroupId: String) : IntimacyExplanationDialog.TipListener {

    override fun lookAds() {
        // The click is passed to behaviorAdd before the ad is requested, so it is recorded
        // whatever the ad's outcome.
        activity.viewModel.behaviorAdd(
            BehaviorTrigger.AI_CHAT_INTIMACY_LOOK_ADS_CLICK.value,
            "other",
            "userClick",
            "亲密度说明弹框",
            "聊天页亲密度说明弹框的看视频涨亲密按钮点击",
            "聊天页亲密度说明弹框的看视频涨亲密按钮点击",
            "",
            "聊天页",
            ""
        )
        AdShowManager.showRewardAd(
            activity,
            MainChatActivityIntimacyExplanationLookAdsDelegate(adGroupId, activity.adsViewModel, AdTrigger.AI_INTIMACY_EXPLAIN.value, activity.loadingDialog) {
                // The Boolean result is not checked, so this runs whenever the delegate invokes
                // the callback.
                activity.viewModel.intimacyBoostByAd(activity.aiAdConfigId, adGroupId)
            },
            false
        )
    }

    override fun openVIP() {
        activity.viewModel.behaviorAdd(
            BehaviorTrigger.AI_CHAT_INTIMACY_VIP_CLICK.value,
            "other",
            "userClick",
            "亲密度说明弹框",
            "聊天页亲密度说明弹框的开通会员加速按钮点击",
            "聊天页亲密度说明弹框的开通会员加速按钮点击",
            "",
            "聊天页",
            ""
        )
        activity.startActivity(Intent(activity, VipNewActivity::class.java))
    }

    /**
     * Left empty, so any native ad view the dialog offers is ignored.
     */
    override fun showNativeAdView(nativeAdView: FrameLayout?) {

    }
}
