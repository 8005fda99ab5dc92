/*
 * Lists, buys and equips chat bubbles for a role. Each request calls launchRequest directly, with
 * a failure callback that only sets errorState.
 */
package com.melrano.count.viewmodel.chat

import androidx.lifecycle.MutableLiveData
import com.melrano.count.common.base.BaseViewModel
import com.melrano.count.data.model.remote.chat.ChatBubbleItemData
import com.melrano.count.data.repository.ChatRepository

/** 聊天气泡装扮：列表、心动币购买、装扮到当前角色或全部角色。 */
class ChatBubbleSettingViewModel : BaseViewModel() {

    private val chatRepository by lazy { ChatRepository() }

    val chatBubbleListResult = MutableLiveData<List<ChatBubbleItemData>>()
    val purchaseResult = MutableLiveData<Boolean>()
    val equipResult = MutableLiveData<Boolean>()

    /**
     * roleId is a Long here. MainChatViewModel widens its Int aiId before calling the same
     * repository list.
     */
    fun chatBubbleList(roleId: Long) = launchRequest({ chatBubbleListResult.value = chatRepository.chatBubbleList(roleId) }) {
        errorState.value = it
    }

    fun purchase(code: String, roleId: Long) = launchRequest({ purchaseResult.value = chatRepository.chatBubblePurchase(code, roleId) }) {
        errorState.value = it
    }

    /**
     * scopeType is passed through unchanged and chooses between the current role and all roles.
     * roleId is sent in either case.
     */
    fun equip(code: String, scopeType: String, roleId: Long) =
        launchRequest({ equipResult.value = chatRepository.chatBubbleEquip(code, scopeType, roleId) }) { errorState.value = it }
}
