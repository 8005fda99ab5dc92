/*
 * Holds the harem screens' requests: V5 unlock options and completion, the palace overview and
 * expansion, cold palace, bath, cosmetics, the dungeon, the guess-wine game, coaxing to sleep,
 * text-to-speech and behaviour tracking. Each method makes one repository call and publishes its
 * answer to its own MutableLiveData. Failure messages go to errorState, through the private load
 * or, for the two V5 calls, through launchRequest with the same callback. The guess-wine calls
 * after start are keyed by gameId rather than by role id.
 */
package com.melrano.count.viewmodel.harem

import androidx.lifecycle.MutableLiveData
import com.melrano.count.common.base.BaseViewModel
import com.melrano.count.data.model.remote.chat.ChatTtsData
import com.melrano.count.data.model.remote.harem.GuessWineChatData
import com.melrano.count.data.model.remote.harem.GuessWineEntryData
import com.melrano.count.data.model.remote.harem.GuessWineFinishData
import com.melrano.count.data.model.remote.harem.GuessWinePlayData
import com.melrano.count.data.model.remote.harem.GuessWinePunishData
import com.melrano.count.data.model.remote.harem.GuessWineStartData
import com.melrano.count.data.model.remote.harem.HaremBathData
import com.melrano.count.data.model.remote.harem.HaremCosmeticData
import com.melrano.count.data.model.remote.harem.HaremCosmeticEquipData
import com.melrano.count.data.model.remote.harem.HaremDungeonConfigData
import com.melrano.count.data.model.remote.harem.HaremDungeonStatusData
import com.melrano.count.data.model.remote.harem.HaremExpandData
import com.melrano.count.data.model.remote.harem.HaremSleepListData
import com.melrano.count.data.model.remote.harem.HaremSleepUnlockData
import com.melrano.count.data.model.remote.unlock.UnlockGrant
import com.melrano.count.data.model.remote.unlock.V5UnlockOptionData
import com.melrano.count.data.repository.ChatRepository
import com.melrano.count.data.repository.ContentRepository
import com.melrano.count.data.repository.HaremRepository
import com.melrano.count.manage.BehaviorTracker

/**
 * 后宫。V5 解锁的两步（查询解锁方式、完成解锁）也在这里，V5UnlockFlow 用它们；失败进 errorState。
 */
class HaremViewModel : BaseViewModel() {

    /**
     * The three repositories split the work: unlocks and expansion go through ContentRepository,
     * harem life through HaremRepository, and speech through ChatRepository.
     */
    private val contentRepository by lazy { ContentRepository() }
    private val haremRepository by lazy { HaremRepository() }
    private val chatRepository by lazy { ChatRepository() }

    val v5UnlockOptionsResult = MutableLiveData<List<V5UnlockOptionData>>()
    val v5UnlockCompleteResult = MutableLiveData<UnlockGrant>()
    /**
     * The overview and an expansion both arrive as HaremExpandData, in the same shape.
     */
    val haremOverviewResult = MutableLiveData<HaremExpandData>()
    val haremExpandResult = MutableLiveData<HaremExpandData>()
    /**
     * Carries the role id that was sent, not a server value, so observers learn which role the
     * successful request was for.
     */
    val haremColdPalaceResult = MutableLiveData<Int>()
    val haremBathResult = MutableLiveData<HaremBathData>()
    val cosmeticsResult = MutableLiveData<List<HaremCosmeticData>>()
    val cosmeticEquipResult = MutableLiveData<HaremCosmeticEquipData>()
    /**
     * The dungeon rules and status come back together and are published as one Pair, so both
     * arrive in a single update.
     */
    val dungeonResult = MutableLiveData<Pair<HaremDungeonConfigData, HaremDungeonStatusData>>()
    val guessWineEntryResult = MutableLiveData<GuessWineEntryData>()
    val guessWineStartResult = MutableLiveData<GuessWineStartData>()
    val guessWineChatResult = MutableLiveData<GuessWineChatData>()
    val guessWinePlayResult = MutableLiveData<GuessWinePlayData>()
    val guessWinePunishResult = MutableLiveData<GuessWinePunishData>()
    val guessWineFinishResult = MutableLiveData<GuessWineFinishData>()
    val haremSleepListResult = MutableLiveData<List<HaremSleepListData>>()
    val haremSleepUnlockResult = MutableLiveData<HaremSleepUnlockData>()
    /**
     * Keeps the server's ChatTtsData as returned, whereas MainChatViewModel downloads the audio
     * bytes itself.
     */
    val chatTtsResult = MutableLiveData<ChatTtsData>()

    /** 解锁方式 */
    fun v5UnlockOptions(businessCode: String, resourceId: String, aiId: Int?) = launchRequest(
        { v5UnlockOptionsResult.value = contentRepository.v5UnlockOptions(businessCode, resourceId, aiId) },
        { errorState.value = it })

    /** 以 [method] 完成解锁 */
    fun v5UnlockComplete(businessCode: String, resourceId: String, aiId: Int?, method: String, adGroupId: String?) = launchRequest(
        { v5UnlockCompleteResult.value = contentRepository.v5UnlockComplete(businessCode, resourceId, aiId, method, adGroupId) },
        { errorState.value = it })

    /** 宫殿与住在其中的角色 */
    fun haremOverview() = load { haremOverviewResult.value = haremRepository.overview() }

    /**
     * Goes through ContentRepository like HomeViewModel's haremExpand, but publishes to this
     * class's own haremExpandResult.
     */
    fun haremExpand(operationId: String, resourceId: String?) =
        load { haremExpandResult.value = contentRepository.haremExpand(operationId, resourceId) }

    /** 打入冷宫，结果为该角色 id */
    fun haremColdPalace(aiId: Int) = load { haremRepository.coldPalace(aiId); haremColdPalaceResult.value = aiId }

    fun haremBath(aiId: Int, operationId: String, resourceId: String?) =
        load { haremBathResult.value = haremRepository.bath(aiId, operationId, resourceId) }

    fun haremCosmetics(aiId: Int) = load { cosmeticsResult.value = haremRepository.cosmetics(aiId) }

    fun haremCosmeticEquip(aiId: Int, cosmeticId: Int) = load { cosmeticEquipResult.value = haremRepository.cosmeticEquip(aiId, cosmeticId) }

    /** 地牢规则与冷宫中的角色 */
    fun haremDungeon() = load { dungeonResult.value = haremRepository.dungeon() }

    /**
     * Entry and start take the role id, and start also takes an optional operationId. Nothing here
     * keeps the gameId, so the screen must pass it to the later calls.
     */
    fun guessWineEntry(aiId: Int) = load { guessWineEntryResult.value = haremRepository.guessWineEntry(aiId) }

    fun guessWineStart(aiId: Int, operationId: String?) = load { guessWineStartResult.value = haremRepository.guessWineStart(aiId, operationId) }

    fun guessWineChat(gameId: String, content: String) = load { guessWineChatResult.value = haremRepository.guessWineChat(gameId, content) }

    /**
     * cup is passed through without a range check.
     */
    fun guessWinePlay(gameId: String, cup: Int) = load { guessWinePlayResult.value = haremRepository.guessWinePlay(gameId, cup) }

    fun guessWinePunish(gameId: String) = load { guessWinePunishResult.value = haremRepository.guessWinePunish(gameId) }

    fun guessWineFinish(gameId: String) = load { guessWineFinishResult.value = haremRepository.guessWineFinish(gameId) }

    /**
     * Abandoning publishes nothing, so only a failure is visible, through errorState.
     */
    fun guessWineAbandon(gameId: String) = load { haremRepository.guessWineAbandon(gameId) }

    /** 可哄睡的后宫角色 */
    fun haremSleepList() = load { haremSleepListResult.value = haremRepository.sleepList() }

    /** 解锁 [aiIdInt]（即 [aiId]）的哄睡文本；看过广告时带广告组 [groupId] */
    fun haremSleepUnlock(groupId: String, aiId: String, aiIdInt: Int) =
        load { haremSleepUnlockResult.value = haremRepository.sleepUnlock(groupId, aiIdInt) }

    /** 朗读 [content]；[type] 2 为哄睡文本 */
    fun chatTts(aiId: String, content: String, msgId: String, type: String) =
        load { chatTtsResult.value = chatRepository.chatTts(aiId, content, msgId, type) }

    /** 行为埋点（后台发送，失败忽略）；参数依次对应后端的九个埋点字段 */
    fun behaviorAdd(
        triggerPoint: String, behaviorModule: String, behaviorType: String, behaviorTarget: String, behaviorTargetType: String,
        contentName: String, contentDetail: String, referer: String, behaviorDetail: String,
    ) = BehaviorTracker.add(triggerPoint, behaviorModule, behaviorType, behaviorTarget, behaviorTargetType, contentName, contentDetail, referer, behaviorDetail)

    /**
     * Sends every failure message to errorState, the same callback the two V5 calls pass by hand.
     */
    private fun load(request: suspend () -> Unit) = launchRequest(request) { errorState.value = it }
}
