/*
 * Submits user feedback through a lazily built SystemRepository. The Boolean outcome goes to
 * submitUserFeedbackResult, and failures go to errorState instead.
 */
package com.melrano.count.viewmodel

import androidx.lifecycle.MutableLiveData
import com.melrano.count.common.base.BaseViewModel
import com.melrano.count.data.repository.SystemRepository

class FeedbackViewModel : BaseViewModel() {

    private val systemRepository by lazy { SystemRepository() }

    val submitUserFeedbackResult = MutableLiveData<Boolean>()

    /**
     * The three strings are passed to the repository unchanged.
     */
    fun submitUserFeedback(aiTask: String, interactiveScene: String, chatCelebrity: String) {
        launchRequest({
            submitUserFeedbackResult.value = systemRepository.submitUserFeedback(aiTask, interactiveScene, chatCelebrity)
        }, {
            errorState.value = it
        })
    }

}
