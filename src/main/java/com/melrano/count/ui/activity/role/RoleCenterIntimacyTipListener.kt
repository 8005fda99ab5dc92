/*
 * Handles the intimacy explanation dialog's buttons for RoleCenterActivity. Each button click
 * first logs a behavior event through the activity's view model, then either plays a reward ad or
 * opens VipNewActivity. The dialog's native ad slot uses the same trigger as the confirm tip
 * listener.
 */
package com.melrano.count.ui.activity.role

import android.content.Intent
import android.widget.FrameLayout

import com.melrano.count.App
import com.melrano.count.ad.AdShowManager
import com.melrano.count.ad.AdTrigger
import com.melrano.count.ad.adaction.NativeAdStateDelegate
import com.melrano.count.ad.adaction.RewardAdStateDelegate
import com.melrano.count.data.model.BehaviorTrigger
import com.melrano.count.ui.activity.VipNewActivity
import com.melrano.count.ui.dialog.chat.IntimacyExplanationDialog

internal class RoleCenterIntimacyTipListener(
    private val activity: RoleCenterActivity,
    private val adGroupId: String,
) : IntimacyExplanationDialog.TipListener {
    override fun lookAds() {
        activity.viewModel.behaviorAdd(BehaviorTrigger.AI_CHAT_INTIMACY_LOOK_ADS_CLICK.value, "other", "userClick", "亲密度说明弹框", "聊天页亲密度说明弹框的看视频涨亲密按钮点击", "聊天页亲密度说明弹框的看视频涨亲密按钮点击", "", "聊天页", "")
        AdShowManager.showRewardAd(
            activity,
            object :
                RewardAdStateDelegate(
                    activity.adsViewModel,
                    AdTrigger.AI_INTIMACY_EXPLAIN.value,
                    adGroupId,
                    loadingDialog = activity.loadingDialog,
                    onResult = {
                        activity.viewModel.intimacyBoostByAd(
                            activity.aiAdConfigId,
                            adGroupId
                        )
                    },
                ) {},
            false,
        )
    }

    override fun openVIP() {
        activity.viewModel.behaviorAdd(BehaviorTrigger.AI_CHAT_INTIMACY_VIP_CLICK.value, "other", "userClick", "亲密度说明弹框", "聊天页亲密度说明弹框的开通会员加速按钮点击", "聊天页亲密度说明弹框的开通会员加速按钮点击", "", "聊天页", "")
        // The VIP screen is started on top of the current activity, which is not finished.
        activity.startActivity(Intent(activity, VipNewActivity::class.java))
    }


    override fun showNativeAdView(nativeAdView: FrameLayout?) {
        // App.isVIP() is passed along, as in the confirm tip listener.
        AdShowManager.showNativeAd(
            activity,
            nativeAdView!!,
            object : NativeAdStateDelegate(
                activity.adsViewModel,
                AdTrigger.AI_TIP_DIALOG_BOTTOM.value,
            ) {},
            App.isVIP()
        )
    }
}
