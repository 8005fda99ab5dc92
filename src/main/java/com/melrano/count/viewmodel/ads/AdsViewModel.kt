package com.melrano.count.viewmodel.ads

import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.common.base.BaseViewModel
import com.melrano.count.common.utils.LogUtil
import com.melrano.count.data.api.AdBehaviorRequest
import com.melrano.count.data.repository.BehaviorRepository
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Reports ad events to the backend. App keeps one instance for the whole process.
 */
class AdsViewModel : BaseViewModel() {

    private val behaviorRepository by lazy { BehaviorRepository() }

    /**
     * Uploads one ad event in the background; a failure is only logged. [adEcpmInfo] is read at
     * once, because the ad delegates keep changing it.
     */
    @OptIn(DelicateCoroutinesApi::class)
    fun uploadAdBehavior(
        groupId: String,
        triggerPoint: String,
        behaviorType: String,
        packageName: String,
        lookAdNum: Int,
        isPreAd: Boolean,
        adEcpmInfo: AdEcpmInfo
    ) {
        val request = AdBehaviorRequest(
            groupId, triggerPoint, behaviorType, packageName, lookAdNum, isPreAd,
            adEcpmInfo.adUniqueId, adEcpmInfo.adType, adEcpmInfo.placementId, adEcpmInfo.requestId, adEcpmInfo.ecpm
        )
        GlobalScope.launch(Dispatchers.IO) {
            try {
                behaviorRepository.adBehaviorUpload(request)
            } catch (e: Exception) {
                LogUtil.w("AdsViewModel", "ad behaviour $behaviorType failed: ${e.message}")
            }
        }
    }
}
