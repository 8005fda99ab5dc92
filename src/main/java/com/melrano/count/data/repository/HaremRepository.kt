/*
 * Wraps the harem endpoints of ContentApiService, passing each call through fetch, so return types
 * are the unwrapped data the service declares. The guess-wine calls follow one game: entry and
 * start take aiId, and the later calls take a gameId. cosmetics and dungeon make two requests one
 * after the other, and if either throws, no partial result comes back.
 */
package com.melrano.count.data.repository

import com.melrano.count.common.base.BaseRepository
import com.melrano.count.data.api.ContentApiService
import com.melrano.count.data.api.GuessWineChatRequest
import com.melrano.count.data.api.GuessWineEntryRequest
import com.melrano.count.data.api.GuessWineGameRequest
import com.melrano.count.data.api.GuessWinePlayRequest
import com.melrano.count.data.api.GuessWinePunishRequest
import com.melrano.count.data.api.GuessWineStartRequest
import com.melrano.count.data.api.HaremBathRequest
import com.melrano.count.data.api.HaremColdPalaceRequest
import com.melrano.count.data.api.HaremCosmeticEquipRequest
import com.melrano.count.data.api.HaremCosmeticListRequest
import com.melrano.count.data.api.HaremSleepUnlockRequest
import com.melrano.count.data.api.config.RetrofitConfig

/** 后宫：宫殿与冷宫、沐浴、装扮、地牢、猜酒、哄睡 */
class HaremRepository : BaseRepository() {

    /**
     * Its own ContentApiService, made on first use, separate from ContentRepository's.
     */
    private val service by lazy { RetrofitConfig.createService(ContentApiService::class.java) }

    suspend fun overview() = fetch { service.haremOverview() }

    suspend fun coldPalace(aiId: Int) = fetch { service.haremColdPalace(HaremColdPalaceRequest(aiId)) }

    /** 凭解锁 [operationId] 与 [aiId] 共浴 */
    suspend fun bath(aiId: Int, operationId: String, resourceId: String?) =
        fetch { service.haremBath(HaremBathRequest(aiId, operationId, resourceId)) }

    /** 宫殿外观在前，[aiId] 的头饰在后 */
    suspend fun cosmetics(aiId: Int) =
        fetch { service.haremPalaceList(HaremCosmeticListRequest(aiId)) } + fetch { service.haremHeadwearList(HaremCosmeticListRequest(aiId)) }

    suspend fun cosmeticEquip(aiId: Int, cosmeticId: Int) = fetch { service.haremCosmeticEquip(HaremCosmeticEquipRequest(aiId, cosmeticId)) }

    /**
     * first holds the dungeon config and second its status. The config request finishes before the
     * status request starts.
     */
    suspend fun dungeon() = fetch { service.haremDungeonConfig() } to fetch { service.haremDungeonStatus() }

    suspend fun guessWineEntry(aiId: Int) = fetch { service.guessWineEntry(GuessWineEntryRequest(aiId)) }

    /**
     * operationId may be null and is sent as given.
     */
    suspend fun guessWineStart(aiId: Int, operationId: String?) = fetch { service.guessWineStart(GuessWineStartRequest(aiId, operationId)) }

    suspend fun guessWineChat(gameId: String, content: String) = fetch { service.guessWineChat(GuessWineChatRequest(gameId, content)) }

    /**
     * cup is sent as given, with no range check here.
     */
    suspend fun guessWinePlay(gameId: String, cup: Int) = fetch { service.guessWinePlay(GuessWinePlayRequest(gameId, cup)) }

    suspend fun guessWinePunish(gameId: String) = fetch { service.guessWinePunish(GuessWinePunishRequest(gameId)) }

    /**
     * guessWineFinish and guessWineAbandon send the same GuessWineGameRequest shape to different
     * endpoints.
     */
    suspend fun guessWineFinish(gameId: String) = fetch { service.guessWineFinish(GuessWineGameRequest(gameId)) }

    suspend fun guessWineAbandon(gameId: String) = fetch { service.guessWineAbandon(GuessWineGameRequest(gameId)) }

    suspend fun sleepList() = fetch { service.haremSleepList() }

    /**
     * The ad group id comes first in this request, before aiId.
     */
    suspend fun sleepUnlock(groupId: String, aiId: Int) = fetch { service.haremSleepUnlock(HaremSleepUnlockRequest(groupId, aiId)) }
}
