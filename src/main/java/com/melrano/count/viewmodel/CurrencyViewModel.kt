/*
 * Each public method starts one backend request and publishes its result to the MutableLiveData
 * declared just above it, for a screen to observe. Most methods go through BaseViewModel's
 * launchRequest with a failure callback that writes to errorState. coinFlowPage instead runs its
 * own coroutine, so it can send backend refusals and other failures to separate holders. The three
 * repositories are shared by all methods and are built lazily.
 */
package com.melrano.count.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.melrano.count.common.base.BaseViewModel
import com.melrano.count.data.model.remote.coin.BuyGiftQualificationData
import com.melrano.count.data.exception.ApiException
import com.melrano.count.data.model.remote.PaymentV3Data
import com.melrano.count.data.model.remote.coin.CoinBalanceData
import com.melrano.count.data.model.remote.coin.CoinFlowPageData
import com.melrano.count.data.model.remote.coin.V5CoinPackageData
import com.melrano.count.data.model.remote.member.PayEntranceMethodData
import com.melrano.count.data.repository.CoinRepository
import com.melrano.count.data.repository.ContentRepository
import com.melrano.count.data.repository.UserRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * 余额、金币流水与支付
 */
class CurrencyViewModel : BaseViewModel() {

    /**
     * Each repository is constructed on its first use, so a screen that never calls a method that
     * needs it never creates it.
     */
    private val userRepository by lazy { UserRepository() }
    private val contentRepository by lazy { ContentRepository() }
    private val coinRepository by lazy { CoinRepository() }

    val coinBalanceResult = MutableLiveData<CoinBalanceData>()

    fun coinBalance() {
        launchRequest({
            coinBalanceResult.value = userRepository.coinBalance()
        }, {
            errorState.value = it
        })
    }

    /**
     * The nullable type lets a null from the repository be posted as a value, so observers must
     * handle null as well as an empty list.
     */
    val coinPackageResult = MutableLiveData<List<V5CoinPackageData>?>()

    fun coinPackages() {
        launchRequest({
            coinPackageResult.value = coinRepository.packages()
        }, {
            errorState.value = it
        })
    }

    val paymentMethodListResult = MutableLiveData<List<PayEntranceMethodData>?>()

    fun paymentMethodList() {
        launchRequest({
            paymentMethodListResult.value = contentRepository.paymentMethodList()
        }, {
            errorState.value = it
        })
    }

    val buyGiftQualificationResult = MutableLiveData<BuyGiftQualificationData>()

    fun buyGiftQualification() {
        // Unlike the other requests, the failure callback discards its argument, so a failure here
        // changes neither buyGiftQualificationResult nor errorState.
        launchRequest({
            buyGiftQualificationResult.value = coinRepository.buyGiftQualification()
        }, { _ ->

        })
    }

    val coinFlowPageResult = MutableLiveData<CoinFlowPageData?>()

    /** A failure reaches either apiException (the backend refused) or errorState (no answer), never both. */
    fun coinFlowPage(pageNum: Int, pageSize: Int) {
        // viewModelScope cancels this coroutine when the ViewModel is cleared, which is why
        // cancellation needs its own handling below.
        viewModelScope.launch {
            try {
                // Each call replaces the value with only the requested page, so earlier pages are
                // not kept here.
                coinFlowPageResult.value = coinRepository.coinFlowPage(pageNum, pageSize)
            } catch (e: ApiException) {
                // This clause comes before the general Exception clause, so an ApiException is
                // never reported through errorState.
                apiException.value = e
            } catch (e: Exception) {
                // Cancellation is rethrown so the coroutine really stops instead of reporting the
                // cancellation as an error.
                if (e is CancellationException) throw e
                // A null message falls back to the class name, for example "IOException", so
                // errorState always gets a non-empty string.
                errorState.value = e.message ?: e.javaClass.simpleName
            }
        }
    }

    val paymentResult = MutableLiveData<PaymentV3Data>()

    fun initiationOfPaymentsV3(priceId: String, purchaseSource: String, payChannel: String) {
        launchRequest({
            paymentResult.value = contentRepository.initiationOfPaymentsV3(priceId, purchaseSource, payChannel)
        }, {
            errorState.value = it
        })
    }

    val queryPaymentResult = MutableLiveData<String>()

    /**
     * The method shares its name with the LiveData it fills, and the outcome is posted as a plain
     * string.
     */
    fun queryPaymentResult(orderNo: String) {
        launchRequest({
            queryPaymentResult.value = contentRepository.queryPaymentResult(orderNo)
        }, {
            errorState.value = it
        })
    }
}
