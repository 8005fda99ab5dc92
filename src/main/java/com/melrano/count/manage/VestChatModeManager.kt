/*
 * Keeps the server's chat-mode state in an in-memory cache and decides whether the guide dialog
 * should appear. The suspend calls load and markGuideShown replace the cache when they succeed. On
 * any exception they return null and leave the earlier cache untouched. shouldShowGuide only reads
 * the data passed to it. The user's chosen mode is stored separately in shared preferences, not in
 * this cache.
 */
package com.melrano.count.manage

import android.content.Context
import com.melrano.count.App
import com.melrano.count.common.utils.LogUtil
import com.melrano.count.common.utils.SpUtil
import com.melrano.count.data.model.remote.vest.VestChatModeData
import com.melrano.count.data.repository.VestRepository

/**
 * 马甲聊天模式管理器
 *
 * 维护 [VestChatModeData] 内存缓存。
 * 协程（suspend）方法必须在协程中调用。
 */

object VestChatModeManager {

    private const val TAG = "VestChatModeManager"
    private const val KEY_SELECTED_MODE = "vest_chat_mode"

    /**
     * Volatile, so a value written by a suspend call on one thread is visible to cached() on
     * another thread.
     */
    @Volatile
    private var cachedData: VestChatModeData? = null

    /**
     * The repository is created lazily, on the first load or markGuideShown call.
     */
    private val repository by lazy { VestRepository() }

    /** 已加载的数据，未加载返回 null */
    fun cached(): VestChatModeData? = cachedData

    /** 拉取服务端聊天模式状态（挂起） */
    suspend fun load(): VestChatModeData? {
        return try {
            val data = repository.chatModeGet()
            LogUtil.d(TAG, "chatModeGet currentMode=${data.currentMode}, vipFreeCount=${data.vipFreeCount}, coinCost=${data.chatCoinCost}, threshold=${data.chatCountThreshold}, todayChatCount=${data.todayChatCount}, guideShownToday=${data.guideShownToday}")
            cachedData = data
            data
        } catch (e: Exception) {
            LogUtil.e(TAG, "chatModeGet error", e)
            null
        }
    }

    /** 标记引导弹窗当天已展示，失败返回 null */
    suspend fun markGuideShown(): VestChatModeData? {
        return try {
            val data = repository.chatModeMarkGuideShown()
            cachedData = data
            data
        } catch (e: Exception) {
            LogUtil.e(TAG, "markGuideShown error", e)
            null
        }
    }

    /** 判断是否应弹出引导弹窗 */
    fun shouldShowGuide(data: VestChatModeData?): Boolean {
        val modeData = data ?: return false
        // A threshold of zero or less turns the guide off entirely, however high todayChatCount
        // is.
        if (modeData.chatCountThreshold <= 0) return false
        if (App.isVIP()) return false                  // 会员不弹
        if (modeData.guideShownToday) return false     // 今日已弹
        // Example: with threshold 5, todayChatCount 5 gives true and 4 gives false.
        return modeData.todayChatCount >= modeData.chatCountThreshold
    }

    fun saveSelectedMode(context: Context?, mode: Int) {
        // A null context falls back to the application context.
        val ctx = context ?: App.instance.applicationContext
        SpUtil.putInt(ctx, KEY_SELECTED_MODE, mode)
    }

    fun selectedMode(context: Context?): Int {
        val ctx = context ?: App.instance.applicationContext
        // Returns 1 when no mode has been saved yet.
        return SpUtil.getInt(ctx, KEY_SELECTED_MODE, 1)
    }

    /** 清缓存 */
    fun clear() {
        cachedData = null
    }
}
