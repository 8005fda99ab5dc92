/*
 * Saves the persona the user set for a role, built from a description, a preference and the V5
 * operation and resource ids.
 */
package com.melrano.count.viewmodel.chat

import androidx.lifecycle.MutableLiveData
import com.melrano.count.common.base.BaseViewModel
import com.melrano.count.data.api.PersonaMaskSaveRequest
import com.melrano.count.data.exception.ApiException
import com.melrano.count.data.model.remote.chat.ChatPersonaMaskData
import com.melrano.count.data.repository.ChatRepository

/** 人设设置：保存用户为角色设的人设。 */
class PersonaSettingViewModel : BaseViewModel() {

    private val chatRepository by lazy { ChatRepository() }

    val personaMaskSaveResult = MutableLiveData<ChatPersonaMaskData>()

    fun personaMaskSave(
        roleId: Long, personaDescription: String, personaPreference: String, v5OperationId: String, v5ResourceId: String,
    ) = launchRequest({
        // A refusal goes to apiException alone, other failures to errorState: the screen toasts each once.
        try {
            personaMaskSaveResult.value = chatRepository.personaMaskSave(
                PersonaMaskSaveRequest(roleId, personaDescription, personaPreference, v5OperationId, v5ResourceId)
            )
        } catch (e: ApiException) {
            // Catching ApiException inside the block keeps it from reaching launchRequest. A
            // refusal therefore leaves personaMaskSaveResult unset and errorState untouched, while
            // any other exception still reaches the failure callback.
            apiException.value = e
        }
    }) { errorState.value = it }
}
