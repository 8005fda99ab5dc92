/*
 * Runs the membership page's requests: the package list, the first-charge gift lookup,
 * subscribing, and re-reading user info after payment. The package list, subscribe and user info
 * calls send failure messages to errorState. The first-charge lookup has an empty failure
 * callback, so its failures leave firstChargePackageResult as it was.
 */
package com.melrano.count.viewmodel

import androidx.lifecycle.MutableLiveData
import com.melrano.count.common.base.BaseViewModel
import com.melrano.count.data.model.remote.member.MemberPackageData
import com.melrano.count.data.model.remote.member.MemberSubscribeData
import com.melrano.count.data.model.remote.user.UserInfoData
import com.melrano.count.data.repository.ContentRepository
import com.melrano.count.data.repository.UserRepository
import com.melrano.count.manage.VestFirstChargeManager

/**
 * 会员页：套餐、首充礼包、开通，以及支付后的用户信息
 */
class VipViewModel : BaseViewModel() {

    private val contentRepository by lazy { ContentRepository() }
    private val userRepository by lazy { UserRepository() }

    val memberPackageResult = MutableLiveData<List<MemberPackageData>>()

    fun memberPackageList() {
        launchRequest({ memberPackageResult.value = contentRepository.memberPackageList() }, { errorState.value = it })
    }

    /** The first-charge gift package while its entry shows and the user has not bought it; else null. */
    val firstChargePackageResult = MutableLiveData<Long?>()

    fun firstCharge() {
        launchRequest({
            val display = VestFirstChargeManager.display()
            // The id survives only when a display came back, it has a gift package and showEntry
            // is true. Otherwise the purchase check is skipped and null is published.
            val packageId = display?.giftPackage?.memberPackageId?.takeIf { display.showEntry }
            // Example: id 12 with purchased true publishes null, while id 12 with purchased false
            // publishes 12.
            firstChargePackageResult.value =
                packageId?.takeUnless { contentRepository.giftNewUserPurchaseStatus(it).purchased }
        }, {})
    }

    val subscribeResult = MutableLiveData<MemberSubscribeData>()

    fun memberSubscribe(memberPackageId: Long) {
        launchRequest({ subscribeResult.value = contentRepository.memberSubscribe(memberPackageId) }, { errorState.value = it })
    }

    /** Also hands the user info to App, which isVIP reads. */
    val userInfoResult = MutableLiveData<UserInfoData>()

    fun findUserInfo() {
        launchRequest({ userInfoResult.value = userRepository.findUserInfo() }, { errorState.value = it })
    }
}
