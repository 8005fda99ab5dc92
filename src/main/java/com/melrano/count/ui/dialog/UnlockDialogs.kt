/*
 * Opens an unlock dialog from any BaseActivity with two ways to unlock: watching reward ads or
 * paying coins. Each successful reward ad is reported back to the dialog through lookAdsAdd. When
 * the dialog reports that the ads are complete, the group id goes to onUnlocked. Payment goes to
 * the caller's onPayCoin with the coin count. The listener is assigned before show().
 */
package com.melrano.count.ui.dialog

import android.widget.FrameLayout
import com.melrano.count.App
import com.melrano.count.ad.AdShowManager
import com.melrano.count.ad.AdTrigger
import com.melrano.count.common.base.BaseActivity
import com.melrano.count.common.utils.ToastUtil
import com.melrano.count.viewmodel.ads.AdsViewModel

fun BaseActivity<*, *>.showGlobalUnlock(
    title: String,
    content: String,
    adCount: Int = 1,
    coinCount: Int = 50,
    adTrigger: String = AdTrigger.AI_HAREM_GAME_UNLOCK.value,
    onPayCoin: ((Int) -> Unit)? = null,
    onUnlocked: (groupId: String) -> Unit
) {
    val adsViewModel: AdsViewModel = App.adsViewModel
    // Copies adCount and coinCount into the dialog; coinCount is reused later as the amount handed
    // to onPayCoin.
    val dialog =  GlobalUnlockDialog(this, title, content, adCount, coinCount)

    dialog.tipListener = object : GlobalUnlockDialog.TipListener {
        override fun lookAds(groupId: String) {
            AdShowManager.showRewardAd(
                this@showGlobalUnlock,
                LookAdsRewardDelegate(
                    model = adsViewModel,
                    adTrigger = adTrigger,
                    groupId =  groupId,
                    loadingDialog = this@showGlobalUnlock.loadingDialog,
                    onSuccess = {
                        if(it){
                            // Only a true result counts toward the ad total; failed or cancelled
                            // ads leave the dialog unchanged.
                            dialog.lookAdsAdd()
                        }
                    }
                ),false)
        }

        override fun payCoin() {
            // Without a payment handler, a toast is shown and the dialog stays open.
            if (onPayCoin == null) {
                ToastUtil.showMessage("心动币解锁待接口接入")
                return
            }
            // The dialog is dismissed before payment is handed off, so the caller owns what
            // happens next.
            dialog.dismiss()
            onPayCoin.invoke(coinCount)
        }

        override fun completeLookAds(groupId: String) {
            onUnlocked.invoke(groupId)
        }

        override fun showNativeAdView(nativeAdView: FrameLayout?) {
            // No container means no native ad request.
            nativeAdView ?: return
            AdShowManager.showNativeAd(this@showGlobalUnlock, nativeAdView, ShowNativeAdViewDelegate(adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value), App.isVIP())
        }

        // Closing needs no extra work here.
        override fun close() {}
    }
    dialog.show()
}
