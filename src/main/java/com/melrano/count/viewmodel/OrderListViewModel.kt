/*
 * Requests one page of member orders and publishes it in memberOrderPageResult; failures go to
 * errorState instead.
 */
package com.melrano.count.viewmodel

import androidx.lifecycle.MutableLiveData
import com.melrano.count.common.base.BaseViewModel
import com.melrano.count.data.model.remote.member.V5MemberOrderPageData
import com.melrano.count.data.repository.MemberRepository

/**
 * 订单列表 ViewModel。
 */
class OrderListViewModel : BaseViewModel() {

    private val memberRepository: MemberRepository by lazy { MemberRepository() }

    val memberOrderPageResult = MutableLiveData<V5MemberOrderPageData>()

    /**
     * Callers that pass only pageNum get 20 orders per page.
     */
    fun memberOrderPage(pageNum: Int, pageSize: Int = 20) {
        launchRequest(
            request = { memberOrderPageResult.value = memberRepository.memberOrderPage(pageNum, pageSize) },
            onError = { errorState.value = it }
        )
    }
}
