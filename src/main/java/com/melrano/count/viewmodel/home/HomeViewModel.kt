/*
 * Backs the home screen: the recommend feed and ranking pages, harem check, join and expand,
 * version updates, the newcomer task and its ad reward, intimacy, feedback, ad-based intimacy
 * boosts and card-click stats. Every request runs through the protected load, which sends failure
 * messages to errorState and which subclasses such as RoleCenterViewModel reuse. Calls that only
 * report to the server, like click stats and closing the update prompt, publish nothing. Behaviour
 * tracking bypasses load and goes straight to BehaviorTracker.
 */
package com.melrano.count.viewmodel.home

import androidx.lifecycle.MutableLiveData
import com.melrano.count.common.base.BaseViewModel
import com.melrano.count.data.model.remote.NewTaskData
import com.melrano.count.data.model.remote.SystemUpdataData
import com.melrano.count.data.model.remote.chat.IntimacyBoostByAdData
import com.melrano.count.data.model.remote.harem.HaremCheckJoinData
import com.melrano.count.data.model.remote.harem.HaremExpandData
import com.melrano.count.data.model.remote.user.AIConfigData
import com.melrano.count.data.model.remote.user.RolePageListData
import com.melrano.count.data.repository.ContentRepository
import com.melrano.count.data.repository.SystemRepository
import com.melrano.count.data.repository.UserRepository
import com.melrano.count.manage.BehaviorTracker

/**
 * 首页：推荐流、榜单、后宫加入、版本更新、新手任务、亲密度、反馈，失败进 errorState
 */
open class HomeViewModel : BaseViewModel() {

    /**
     * These are private, so subclasses cannot reach them and must build their own repositories.
     */
    private val contentRepository by lazy { ContentRepository() }
    private val systemRepository by lazy { SystemRepository() }
    private val userRepository by lazy { UserRepository() }

    val recommendAllResult = MutableLiveData<RolePageListData>()
    val contentAiAdConfigPageResult = MutableLiveData<AIConfigData>()
    val haremCheckJoinResult = MutableLiveData<HaremCheckJoinData>()
    val haremJoinResult = MutableLiveData<Boolean>()
    val haremExpandResult = MutableLiveData<HaremExpandData>()
    val versionUpdateResult = MutableLiveData<SystemUpdataData?>()
    val newTaskResult = MutableLiveData<NewTaskData>()
    val adCompletionResult = MutableLiveData<Int>()
    val aiIntimacyResult = MutableLiveData<Map<String, Int>>()
    val submitUserFeedbackResult = MutableLiveData<Boolean>()
    /**
     * Holds the boost result from the server. MainChatViewModel's similar call drops that result
     * and only publishes true.
     */
    val intimacyBoostByAdResult = MutableLiveData<IntimacyBoostByAdData>()

    /** 许愿与反馈 */
    fun submitUserFeedback(aiTask: String, interactiveScene: String, chatCelebrity: String) =
        load { submitUserFeedbackResult.value = systemRepository.submitUserFeedback(aiTask, interactiveScene, chatCelebrity) }

    /** 看完广告组 [adGroupId] 的激励视频，给角色 [aiId] 涨亲密度 */
    fun intimacyBoostByAd(aiId: String, adGroupId: String) =
        load { intimacyBoostByAdResult.value = contentRepository.intimacyBoostByAd(aiId.toInt(), adGroupId) }

    /** 新版本（没有时为 null） */
    fun versionUpdate() = load { versionUpdateResult.value = systemRepository.versionUpdate() }

    /** 关闭版本更新提示（后台发送） */
    fun closeVersionUpdate(id: String) = load { systemRepository.closeVersionUpdate(id) }

    /**
     * The newcomer task state. The reward for its ads comes through adCompletion into
     * adCompletionResult.
     */
    fun newTask() = load { newTaskResult.value = systemRepository.newTask() }

    /** 新手任务的广告 [eventId] 看完；结果为奖励的心动币 */
    fun adCompletion(eventId: String) = load { adCompletionResult.value = systemRepository.adCompletion(eventId) }

    /** 各角色的亲密度 */
    fun aiIntimacy() = load { aiIntimacyResult.value = userRepository.aiIntimacy() }

    /** 推荐流第 [pageNo] 页；[gender] 0 为全部 */
    fun recommendAll(pageNo: Int, pageSize: Int, gender: Int) =
        load { recommendAllResult.value = contentRepository.recommendAll(pageNo, pageSize, gender) }

    /** 角色榜单第 [pageNo] 页，[type] 见 AiAdConfigPageRequest */
    fun contentAiAdConfigPage(pageNo: Int, pageSize: Int, gender: Int, type: String) =
        load { contentAiAdConfigPageResult.value = contentRepository.contentAiAdConfigPage(pageNo, pageSize, gender, type) }

    /** 卡片点击统计（[source] 为所在列表） */
    fun contentAiAdClickStatAdd(aiId: String, source: String) = load { contentRepository.contentAiAdClickStatAdd(aiId, source) }

    /**
     * Parses aiId with toInt, so the id must be numeric. haremJoin below sends the same id as a
     * string.
     */
    fun haremCheckJoin(aiId: String) = load { haremCheckJoinResult.value = contentRepository.haremCheckJoin(aiId.toInt()) }

    /**
     * operationId and resourceId are both required here, while haremExpand takes a nullable
     * resourceId.
     */
    fun haremJoin(aiId: String, operationId: String, resourceId: String) =
        load { haremJoinResult.value = contentRepository.haremJoin(aiId, operationId, resourceId) }

    fun haremExpand(operationId: String, resourceId: String?) =
        load { haremExpandResult.value = contentRepository.haremExpand(operationId, resourceId) }

    /** 行为埋点（后台发送，失败忽略）；参数依次对应后端的九个埋点字段 */
    fun behaviorAdd(
        triggerPoint: String,
        behaviorModule: String,
        behaviorType: String,
        behaviorTarget: String,
        behaviorTargetType: String,
        contentName: String,
        contentDetail: String,
        referer: String,
        behaviorDetail: String
    ) {
        // Called directly, not through load, so nothing here reaches errorState. The nine
        // arguments are forwarded in the same order.
        BehaviorTracker.add(triggerPoint, behaviorModule, behaviorType, behaviorTarget, behaviorTargetType, contentName, contentDetail, referer, behaviorDetail)
    }

    /**
     * Protected so that RoleCenterViewModel can run its own requests with the same errorState
     * handling.
     */
    protected fun load(request: suspend () -> Unit) = launchRequest(request) { errorState.value = it }
}
