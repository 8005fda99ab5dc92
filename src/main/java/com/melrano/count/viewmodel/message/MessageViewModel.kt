/*
 * Backs the message page. messageList loads one page of conversations and aiIntimacyAdd reports an
 * intimacy gain; each posts its answer to its own LiveData and sends any failure to errorState
 * through launchRequest.
 */
package com.melrano.count.viewmodel.message

import androidx.lifecycle.MutableLiveData
import com.melrano.count.common.base.BaseViewModel
import com.melrano.count.data.model.remote.chat.IntimacyAddData
import com.melrano.count.data.model.remote.message.MessagePageData
import com.melrano.count.data.repository.ChatRepository

/** 消息页：对话列表分页，看广告加亲密度 */
class MessageViewModel : BaseViewModel() {
    private val chatRepository by lazy { ChatRepository() }

    val messageListResult = MutableLiveData<MessagePageData>()
    val submitUserFeedbackResult = MutableLiveData<Boolean>()
    val aiIntimacyAddResult = MutableLiveData<IntimacyAddData>()

    /**
     * Each call replaces messageListResult with a single page, so an observer that shows several
     * pages must append them itself.
     */
    fun messageList(pageNo: Int, pageSize: Int) =
        launchRequest({ messageListResult.value = chatRepository.messagePage(pageNo, pageSize) }, { errorState.value = it })

    fun aiIntimacyAdd(aiId: String, intimacyType: String) =
        launchRequest({ aiIntimacyAddResult.value = chatRepository.aiIntimacyAdd(aiId, intimacyType) }, { errorState.value = it })
}
