/*
 * Builds the moments feed from the first 50 message records: it takes each record's role id, skips
 * nulls, then makes one moments request per role in order and posts them together.
 */
package com.melrano.count.viewmodel

import androidx.lifecycle.MutableLiveData
import com.melrano.count.common.base.BaseViewModel
import com.melrano.count.data.model.remote.role.MomentsGetData
import com.melrano.count.data.repository.ChatRepository
import com.melrano.count.data.repository.ContentRepository

/** 朋友圈：聊过的角色（最近聊的在前）各自的朋友圈，看广告解锁 */
class FriendViewModel : BaseViewModel() {
    private val chatRepository by lazy { ChatRepository() }
    private val contentRepository by lazy { ContentRepository() }

    val momentsResult = MutableLiveData<List<MomentsGetData>>()
    val momentsUnlockResult = MutableLiveData<Boolean>()

    fun moments() = launchRequest({
        // Records that share a role id are not merged, so that role is requested and listed more
        // than once.
        val roles = chatRepository.messagePage(1, 50).records.mapNotNull { it.aiId }
        // Requests run one after another; any failure drops the whole list and the error goes to
        // errorState.
        momentsResult.value = roles.map { contentRepository.momentsGet(it) }
    }, { errorState.value = it })

    fun momentsUnlock(aiId: Int, groupId: String) =
        launchRequest({ momentsUnlockResult.value = contentRepository.momentsUnlock(aiId, groupId) }, { errorState.value = it })
}
