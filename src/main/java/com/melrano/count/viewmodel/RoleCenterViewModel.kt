/*
 * Serves the role detail screen with details, the private album, moments and moment unlocking, on
 * top of the inherited home screen requests. It uses HomeViewModel's protected load, so every
 * failure message lands in errorState.
 */
package com.melrano.count.viewmodel

import androidx.lifecycle.MutableLiveData
import com.melrano.count.data.model.remote.chat.AIDetailsData
import com.melrano.count.data.model.remote.role.AlbumListData
import com.melrano.count.data.model.remote.role.MomentsGetData
import com.melrano.count.data.repository.ChatRepository
import com.melrano.count.data.repository.ContentRepository
import com.melrano.count.viewmodel.home.HomeViewModel

/** 角色中心：角色详情、相册、朋友圈（看广告解锁），另有首页的亲密度加成、反馈与埋点 */
class RoleCenterViewModel : HomeViewModel() {
    /**
     * HomeViewModel's repositories are private, so this class builds its own, lazily.
     */
    private val chatRepository by lazy { ChatRepository() }
    private val contentRepository by lazy { ContentRepository() }

    val detailsResult = MutableLiveData<AIDetailsData>()
    val albumResult = MutableLiveData<List<AlbumListData>>()
    val momentsResult = MutableLiveData<MomentsGetData>()
    val momentsUnlockResult = MutableLiveData<Boolean>()

    fun details(aiId: String) = load { detailsResult.value = chatRepository.getAiAdConfig(aiId) }

    /**
     * These ids are parsed with toInt, so callers must pass a numeric string. The detail call
     * above sends the id unparsed.
     */
    fun albums(aiId: String) = load { albumResult.value = contentRepository.privateAlbumList(aiId.toInt()) }

    fun moments(aiId: String) = load { momentsResult.value = contentRepository.momentsGet(aiId.toInt()) }

    fun momentsUnlock(aiId: String, groupId: String) =
        load { momentsUnlockResult.value = contentRepository.momentsUnlock(aiId.toInt(), groupId) }
}
