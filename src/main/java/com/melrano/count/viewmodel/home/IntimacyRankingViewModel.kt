/*
 * Backs the intimacy ranking screen. Each public method runs one repository call through load and
 * posts the answer into the LiveData named after it, which the screen observes. The three
 * repositories are built lazily, so a repository is only created when a method that needs it is
 * first called. No method here calls another, so the screen decides the order of the calls.
 */
package com.melrano.count.viewmodel.home

import androidx.lifecycle.MutableLiveData
import com.melrano.count.data.model.remote.chat.AIDetailsData
import com.melrano.count.data.model.remote.chat.IntimacyAddData
import com.melrano.count.data.model.remote.ranking.IntimacyRankingData
import com.melrano.count.data.model.remote.user.UserInfoData
import com.melrano.count.data.repository.ChatRepository
import com.melrano.count.data.repository.ContentRepository
import com.melrano.count.data.repository.UserRepository

/**
 * 亲密榜：一位 AI 的排行与我的名次，换 AI、改昵称、看广告涨亲密度；首页的榜单与埋点也在。
 */
class IntimacyRankingViewModel : HomeViewModel() {

    private val contentRepository by lazy { ContentRepository() }
    private val chatRepository by lazy { ChatRepository() }
    private val userRepository by lazy { UserRepository() }

    val rankingResult = MutableLiveData<IntimacyRankingData>()
    /**
     * Kept mutable: intimacyList copies the records of page 1, requested with size 50, into a
     * fresh MutableList that the observer may change.
     */
    val intimacyListResult = MutableLiveData<MutableList<AIDetailsData>>()
    val getAiAdConfigResult = MutableLiveData<AIDetailsData>()
    val userInfoUpdateResult = MutableLiveData<Boolean>()
    val aiIntimacyAddResult = MutableLiveData<IntimacyAddData>()
    val userInfoDetailResult = MutableLiveData<UserInfoData>()

    fun ranking(aiId: String, gender: Int) = load { rankingResult.value = contentRepository.ranking(aiId, gender) }

    /** 可选的 AI：名人堂里名字含 [celebrity] 的 */
    fun intimacyList(celebrity: String, gender: Int) =
        load { intimacyListResult.value = contentRepository.celebrityHall(1, 50, gender, celebrity).records.toMutableList() }

    fun getAiAdConfig(aiId: String) = load { getAiAdConfigResult.value = chatRepository.getAiAdConfig(aiId) }

    /** 我的昵称与 id */
    fun userInfoDetail() = load { userInfoDetailResult.value = userRepository.findUserInfo() }

    /**
     * A null nickname is forwarded as given, and the Boolean answer lands in userInfoUpdateResult.
     */
    fun userInfoUpdate(nickname: String?) = load { userInfoUpdateResult.value = userRepository.userInfoUpdate(nickname) }

    /** 亲密度增加，[intimacyType] 如 reward_video */
    fun aiIntimacyAdd(aiId: String, intimacyType: String) =
        load { aiIntimacyAddResult.value = chatRepository.aiIntimacyAdd(aiId, intimacyType) }
}
