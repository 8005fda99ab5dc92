package com.melrano.count.viewmodel.harem

import androidx.lifecycle.MutableLiveData
import com.melrano.count.common.base.BaseViewModel
import com.melrano.count.data.model.remote.unlock.UnlockGrant
import com.melrano.count.data.model.remote.unlock.V5UnlockOptionData
import com.melrano.count.data.repository.ContentRepository

/**
 * 后宫。V5 解锁的两步（查询解锁方式、完成解锁）也在这里，V5UnlockFlow 用它们；失败进 errorState。
 */
class HaremViewModel : BaseViewModel() {

    private val contentRepository by lazy { ContentRepository() }

    val v5UnlockOptionsResult = MutableLiveData<List<V5UnlockOptionData>>()
    val v5UnlockCompleteResult = MutableLiveData<UnlockGrant>()

    /** 解锁方式 */
    fun v5UnlockOptions(businessCode: String, resourceId: String, aiId: Int?) = launchRequest(
        { v5UnlockOptionsResult.value = contentRepository.v5UnlockOptions(businessCode, resourceId, aiId) },
        { errorState.value = it })

    /** 以 [method] 完成解锁 */
    fun v5UnlockComplete(businessCode: String, resourceId: String, aiId: Int?, method: String, adGroupId: String?) = launchRequest(
        { v5UnlockCompleteResult.value = contentRepository.v5UnlockComplete(businessCode, resourceId, aiId, method, adGroupId) },
        { errorState.value = it })
}
