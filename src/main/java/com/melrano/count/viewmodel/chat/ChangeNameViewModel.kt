/*
 * Reads and saves a user's exclusive identity for a role, and unlocks two of its fields by ad.
 * Each call turns the string role id into an Int and publishes the server's IdentitySaveData to a
 * LiveData of its own.
 */
package com.melrano.count.viewmodel.chat

import androidx.lifecycle.MutableLiveData
import com.melrano.count.data.api.IdentitySaveRequest
import com.melrano.count.data.model.remote.chat.IdentitySaveData
import com.melrano.count.data.repository.ContentRepository
import com.melrano.count.viewmodel.SessionViewModel

/** 专属身份页：读取、保存称呼 / 背景人设 / 关系，看广告解锁后两项。 */
class ChangeNameViewModel : SessionViewModel() {

    private val contentRepository by lazy { ContentRepository() }

    val identityGetResult = MutableLiveData<IdentitySaveData>()
    val identitySaveResult = MutableLiveData<IdentitySaveData>()
    val identityUnlockBgPersonaResult = MutableLiveData<IdentitySaveData>()
    val identityUnlockRoleRelationResult = MutableLiveData<IdentitySaveData>()

    /**
     * toIntOrNull with a fallback never throws: "42" is sent as 42, while "abc" is sent as 0.
     */
    fun identityGet(aiId: String) = load { identityGetResult.value = contentRepository.identityGet(aiId.toIntOrNull() ?: 0) }

    fun identitySave(aiId: String, exclusiveName: String, bgPersona: String, roleRelation: String) = load {
        identitySaveResult.value =
            contentRepository.identitySave(IdentitySaveRequest(aiId.toIntOrNull() ?: 0, exclusiveName, bgPersona, roleRelation))
    }

    /**
     * Both unlocks take the ad group id, but they publish to separate LiveData, so each unlock has
     * its own observer.
     */
    fun identityUnlockBgPersona(aiId: String, adGroupId: String) = load {
        identityUnlockBgPersonaResult.value = contentRepository.identityUnlockBgPersona(aiId.toIntOrNull() ?: 0, adGroupId)
    }

    fun identityUnlockRoleRelation(aiId: String, adGroupId: String) = load {
        identityUnlockRoleRelationResult.value = contentRepository.identityUnlockRoleRelation(aiId.toIntOrNull() ?: 0, adGroupId)
    }
}
