/*
 * Handles the select-role dialog's callbacks for the search fragment by turning each action into
 * an ad or unlock flow. Closing shows an interstitial ad, and confirming a scene runs the unlock
 * and then opens a chat screen. Watching ads goes straight back to the dialog for VIP users, or
 * back to it after a reward ad for everyone else. The dialog is held in a shared reference and
 * read only when a callback fires, so it must be set before then. Every method calls
 * requireActivity, so the fragment must be attached.
 */
package com.melrano.count.ui.fragment.search

import android.content.Intent
import android.widget.FrameLayout

import com.melrano.count.App
import com.melrano.count.ad.AdIdGenerator
import com.melrano.count.ad.AdShowManager
import com.melrano.count.ad.AdTrigger
import com.melrano.count.ad.adaction.IntersAdStateDelegate
import com.melrano.count.ad.adaction.NativeAdStateDelegate
import com.melrano.count.ad.adaction.RewardAdStateDelegate
import com.melrano.count.common.base.BaseActivity
import com.melrano.count.data.model.remote.chat.AIDetailsData
import com.melrano.count.data.model.remote.square.MultiSceneData
import com.melrano.count.data.model.remote.unlock.V5UnlockPoint
import com.melrano.count.manage.V5UnlockManager
import com.melrano.count.ui.activity.chat.ThereChatActivity
import com.melrano.count.ui.activity.chat.TwoChatActivity
import com.melrano.count.ui.dialog.square.SelectRoleDialog

import kotlin.jvm.internal.Ref

class SearchRoleTipListener(
    private val fragment: SearchFragment,
    private val selectRoleDialog: Ref.ObjectRef<SelectRoleDialog>
) : SelectRoleDialog.TipListener {
    override fun role(dataBean: AIDetailsData?, position: Int) {

    }

    override fun close() {
        AdShowManager.showIntersAd(
            fragment.requireActivity(),
            object :
                IntersAdStateDelegate(
                    fragment.adsViewModel,
                    AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value,
                    startTimer = true
                ) {},
            App.isVIP()
        )
    }

    override fun sure(dataBean: MultiSceneData) {
        // A zero or negative scene id gives a null resource id, so id 0 sends null while id 12
        // sends "12".
        V5UnlockManager.unlock(
            activity = fragment.requireActivity(),
            point = V5UnlockPoint.AI_V5_MULTI_SCENE_ENTER,
            resourceId = dataBean.id.takeIf { it > 0 }?.toString(),
            adTrigger = AdTrigger.AI_MAIN_CHAT_LOVE_RECORD_UNLOCK.value
        ) {
            // Only the last character of sceneType picks the screen: "x2" opens TwoChatActivity,
            // "x3" opens ThereChatActivity, and a null type or any other ending opens nothing.
            if (dataBean.sceneType?.takeLast(1) == "2") {
                fragment.requireActivity().startActivity(
                    Intent(fragment.requireActivity(), TwoChatActivity::class.java).also {
                        it.putExtra("SceneData", dataBean)
                    }
                )
            } else if (dataBean.sceneType?.takeLast(1) == "3") {
                fragment.requireActivity().startActivity(
                    Intent(fragment.requireActivity(), ThereChatActivity::class.java).also {
                        it.putExtra("SceneData", dataBean)
                    }
                )
            }
        }
    }

    override fun lookAds(dataBean: AIDetailsData?, position: Int) {
        if (App.isVIP()) {
            selectRoleDialog.element.lookAds(dataBean, position)
            return
        }
        // A fresh group id is generated for each reward request.
        val adGroupId = AdIdGenerator.generateIdForAdGroupId()
        // The host activity is cast to BaseActivity to reach its loading dialog, so this throws if
        // the fragment sits in any other activity.
        AdShowManager.showRewardAd(
            fragment.requireActivity(),
            object : RewardAdStateDelegate(
                fragment.adsViewModel,
                AdTrigger.AI_SCENE_PEOPLE_UNLOCK.value,
                adGroupId,
                false,
                0,
                (fragment.activity as BaseActivity<*, *>).loadingDialog,
                { _: Boolean ->
                    // Reads the holder's element only now, so the late callback reaches the
                    // current dialog.
                    selectRoleDialog.element.lookAds(dataBean, position)
                }
            ) {},
            false
        )
    }

    override fun showNativeAdView(nativeAdView: FrameLayout?) {
        // A null container throws at the non-null assertion before any ad is requested.
        AdShowManager.showNativeAd(
            fragment.requireActivity(),
            nativeAdView!!,
            object : NativeAdStateDelegate(
                fragment.adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value,
            ) {},
            App.isVIP()
        )
    }

}
