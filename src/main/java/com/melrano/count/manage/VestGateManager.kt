/*
 * Tracks a three-state flag for whether this device needs the forced guide: null means unknown,
 * and true or false comes from the server. fetch updates the flag from home-gate.
 * markForceGuideDone and clear set it locally.
 */
package com.melrano.count.manage

import com.melrano.count.common.utils.LogUtil
import com.melrano.count.data.repository.VestRepository

/**
 * 马甲启动强制引导拦截管理器
 * - 拉取 home-gate，获取本设备是否需要强制引导
 * - 拉取失败降级：保留上次已知状态
 */

object VestGateManager {

    private const val TAG = "VestGateManager"

    private val repository by lazy { VestRepository() }

    /** 本设备是否需要强制引导。null=未拉取/未知 */
    @Volatile
    private var needForceGuide: Boolean? = null

    fun getNeedForceGuide(): Boolean? = needForceGuide

    /**
     * Counts unknown (null) as not a forced-guide user.
     */
    fun isForceGuideUser(): Boolean = needForceGuide == true

    suspend fun fetch(): Boolean? {
        LogUtil.d(TAG, "fetch start")
        return try {
            val data = repository.homeGate()
            LogUtil.d(TAG, "home-gate needForceGuide=${data.needForceGuide}")
            needForceGuide = data.needForceGuide
            data.needForceGuide
        } catch (e: Exception) {
            LogUtil.w(TAG, "home-gate failed: ${e.javaClass.simpleName} ${e.message}")
            // On failure it returns the last known value unchanged, which is still null if no
            // fetch has succeeded.
            needForceGuide
        }
    }

    /** 标记强制引导已完成 */
    fun markForceGuideDone() {
        needForceGuide = false
    }

    fun clear() {
        needForceGuide = null
    }
}
