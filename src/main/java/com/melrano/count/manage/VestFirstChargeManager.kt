/*
 * Fetches first-charge display data from the repository and keeps the latest successful result in
 * memory for synchronous reads through lastDisplay(). A failed fetch returns null and keeps the
 * earlier value.
 */
package com.melrano.count.manage

import com.melrano.count.common.utils.LogUtil
import com.melrano.count.data.model.remote.vest.VestFirstChargeDisplayData
import com.melrano.count.data.repository.VestRepository

/**
 * 马甲首充管理器
 * - 拉取首充展示数据，决定首充礼包入口展示与购买态
 */

object VestFirstChargeManager {

    private const val TAG = "VestFirstChargeManager"

    private val repository by lazy { VestRepository() }

    @Volatile
    private var lastDisplay: VestFirstChargeDisplayData? = null

    suspend fun display(): VestFirstChargeDisplayData? {
        return try {
            val data = repository.firstChargeDisplay()
            LogUtil.d(TAG, "display showEntry=${data.showEntry}, purchased=${data.purchased}, packageId=${data.giftPackage?.memberPackageId}")
            lastDisplay = data
            data
        } catch (e: Exception) {
            LogUtil.e(TAG, "firstChargeDisplay error", e)
            null
        }
    }

    /**
     * Returns null before any successful display() call and after clear().
     */
    fun lastDisplay(): VestFirstChargeDisplayData? = lastDisplay

    fun clear() {
        lastDisplay = null
    }
}
