/*
 * Backs the square and search screens. Each request method hands its repository call to the
 * private load, which runs it with launchRequest and sends any failure to the shared errorState.
 * The answer is posted to the LiveData named after the method. Paged lists take a tag id, a page
 * and a size, and each call replaces its LiveData, so the screen must join pages itself.
 * contentAiAdClickStatAdd only reports and posts nothing. tagReportClick and behaviorAdd bypass
 * load and pass events to BehaviorTracker; tagReportClick puts the tag id into the content detail,
 * for example "点击标签-12" for tag "12", with "首页" as the referer.
 */
package com.melrano.count.viewmodel.square

import androidx.lifecycle.MutableLiveData
import com.melrano.count.common.base.BaseViewModel
import com.melrano.count.data.model.BehaviorTrigger
import com.melrano.count.data.model.remote.chat.AIDetailsData
import com.melrano.count.data.model.remote.search.SearchQueryData
import com.melrano.count.data.model.remote.search.SearchSuggestData
import com.melrano.count.data.model.remote.square.CustomCreatePermissionData
import com.melrano.count.data.model.remote.square.MultiSceneCreatePermissionData
import com.melrano.count.data.model.remote.square.MultiSceneListData
import com.melrano.count.data.model.remote.square.MultiSceneMyCustomData
import com.melrano.count.data.model.remote.square.PlazaPopularityData
import com.melrano.count.data.model.remote.square.PlazaTagOptionsData
import com.melrano.count.data.model.remote.square.StoryListData
import com.melrano.count.data.repository.ContentRepository
import com.melrano.count.data.repository.SceneRepository
import com.melrano.count.data.repository.SquareRepository
import com.melrano.count.manage.BehaviorTracker

/**
 * 广场与搜索：标签、人气榜、多人场景、剧情、自创角色权限、加入后宫、搜索；失败进 errorState
 */
class SquareViewModel : BaseViewModel() {

    private val squareRepository by lazy { SquareRepository() }
    private val contentRepository by lazy { ContentRepository() }
    private val sceneRepository by lazy { SceneRepository() }

    val plazaTagOptionsResult = MutableLiveData<List<PlazaTagOptionsData>>()
    /**
     * Guess-you-like and popularity share the card type but have separate LiveData, so one answer
     * never overwrites the other list.
     */
    val plazaGuessYouLikeResult = MutableLiveData<List<PlazaPopularityData>>()
    val plazaPopularityResult = MutableLiveData<List<PlazaPopularityData>>()
    val haremJoinResult = MutableLiveData<Boolean>()
    val multiSceneListResult = MutableLiveData<MultiSceneListData>()
    val storyListResult = MutableLiveData<List<StoryListData>>()
    val customRoleUnlockResult = MutableLiveData<Boolean>()
    val customCreatePermissionResult = MutableLiveData<CustomCreatePermissionData>()
    val multiSceneCreatePermissionResult = MutableLiveData<MultiSceneCreatePermissionData>()
    val multiSceneMyCustomResult = MutableLiveData<MultiSceneMyCustomData>()
    val intimacyListResult = MutableLiveData<List<AIDetailsData>>()
    val searchSuggestResult = MutableLiveData<SearchSuggestData>()
    val searchQueryResult = MutableLiveData<SearchQueryData>()

    fun plazaTagOptions(tab: String) = load { plazaTagOptionsResult.value = squareRepository.plazaTagOptions(tab) }

    fun plazaGuessYouLike() = load { plazaGuessYouLikeResult.value = squareRepository.plazaGuessYouLike() }

    /**
     * Posts only the requested page, replacing any page posted before.
     */
    fun plazaPopularity(tagId: Int, page: Int, size: Int) =
        load { plazaPopularityResult.value = squareRepository.plazaPopularity(tagId, page, size) }

    /**
     * Paged in the same way as plazaPopularity, but the answer is a single MultiSceneListData
     * rather than a list.
     */
    fun multiSceneList(tagId: Int, page: Int, size: Int) =
        load { multiSceneListResult.value = squareRepository.multiSceneList(tagId, page, size) }

    fun storyList(tagId: Int) = load { storyListResult.value = squareRepository.storyList(tagId) }

    fun customCreatePermission() = load { customCreatePermissionResult.value = squareRepository.customCreatePermission() }

    /**
     * The unlock is tied to the ad group groupId, and its Boolean answer goes to
     * customRoleUnlockResult.
     */
    fun customRoleUnlock(groupId: String) = load { customRoleUnlockResult.value = squareRepository.customRoleUnlock(groupId) }

    fun multiSceneCreatePermission() =
        load { multiSceneCreatePermissionResult.value = squareRepository.multiSceneCreatePermission() }

    fun multiSceneMyCustom() = load { multiSceneMyCustomResult.value = squareRepository.multiSceneMyCustom() }

    /**
     * gender may be null and is passed through as given to the scene repository.
     */
    fun intimacyList(celebrity: String, gender: Int?) =
        load { intimacyListResult.value = sceneRepository.intimacyList(celebrity, gender) }

    /** 卡片点击统计（[actionType] 为所在列表） */
    fun contentAiAdClickStatAdd(bizId: String, actionType: String) = load { contentRepository.contentAiAdClickStatAdd(bizId, actionType) }

    /**
     * operationId and resourceId are forwarded unchanged; the Boolean answer goes to
     * haremJoinResult.
     */
    fun haremJoin(aiId: String, operationId: String, resourceId: String) =
        load { haremJoinResult.value = contentRepository.haremJoin(aiId, operationId, resourceId) }

    /** 标签点击上报 */
    fun tagReportClick(tagId: String) = BehaviorTracker.add(
        BehaviorTrigger.AI_SQUARE_EVENT.value, "other", "userClick", "广场页面",
        BehaviorTrigger.AI_SQUARE_EVENT.desc, BehaviorTrigger.AI_SQUARE_EVENT.desc, "点击标签-$tagId", "首页", ""
    )

    /**
     * Suggestions and full search results go to separate LiveData, so a suggestion answer never
     * replaces the results of a query.
     */
    fun searchSuggest(keyword: String) = load { searchSuggestResult.value = contentRepository.searchSuggest(keyword) }

    fun searchQuery(keyword: String) = load { searchQueryResult.value = contentRepository.searchQuery(keyword) }

    /** 行为埋点（后台发送，失败忽略） */
    fun behaviorAdd(
        triggerPoint: String, behaviorModule: String, behaviorType: String, behaviorTarget: String,
        behaviorTargetType: String, contentName: String, contentDetail: String, referer: String, behaviorDetail: String
    ) = BehaviorTracker.add(
        triggerPoint, behaviorModule, behaviorType, behaviorTarget, behaviorTargetType, contentName, contentDetail, referer, behaviorDetail
    )

    /**
     * Every request method of this class except the tracking ones goes through here, so all their
     * failures end in errorState.
     */
    private fun load(request: suspend () -> Unit) = launchRequest(request) { errorState.value = it }
}
