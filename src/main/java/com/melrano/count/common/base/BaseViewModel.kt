package com.melrano.count.common.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melrano.count.data.exception.ApiException
import kotlinx.coroutines.launch

open class BaseViewModel : ViewModel() {

    val loadingState = MutableLiveData<LoadingState>()

    /** The message of the last failed request. */
    val errorState = MutableLiveData<String>()

    /** The last failed request that the backend answered with an error code. */
    val apiException = MutableLiveData<ApiException>()

    /**
     * Runs [request] on the main thread, so it may set LiveData values; a failure goes to [onError]
     * with its message.
     */
    fun launchRequest(request: suspend () -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            loadingState.value = LoadingState.Loading
            try {
                request()
                loadingState.value = LoadingState.Success
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                if (e is ApiException) apiException.value = e
                loadingState.value = LoadingState.Error
                onError(e.message ?: e.javaClass.simpleName)
            }
        }
    }
}
