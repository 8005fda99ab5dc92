package com.melrano.count.config

import com.melrano.count.App
import com.melrano.count.common.utils.SpUtil
import com.melrano.count.data.model.remote.ad.AdData
import com.melrano.count.data.model.remote.system.AllConfigData
import com.melrano.count.data.model.remote.system.SystemInfoData
import com.melrano.count.data.model.remote.system.UnlockConfigData

/**
 * In-memory copy of the backend configuration loaded at launch: system settings, front-ad
 * settings, unlock configs and the intimacy per AI.
 */
object AppDataManager {

    /** System settings; null until the configuration has loaded. */
    var systemInfoData: SystemInfoData? = null
        private set

    private var frontAd: AdData? = null

    private var unlockConfigs: List<UnlockConfigData> = emptyList()

    /** Intimacy per AI id. */
    var aiIntimacy: Map<String, Int> = emptyMap()

    fun setAllConfig(config: AllConfigData) {
        systemInfoData = config.sys
        frontAd = config.advertisement
    }

    fun setUnlockConfigs(configs: List<UnlockConfigData>) {
        unlockConfigs = configs
    }

    /** Front-ad settings; null until the configuration has loaded. */
    fun getAdData(): AdData? = frontAd

    fun getUnlockConfigByCode(code: String): UnlockConfigData? = unlockConfigs.firstOrNull { it.code == code }

    /**
     * Whether the front ads are due: when [force]d, or while the user has not yet finished them
     * once (FIRST_LOOK_ADS).
     */
    fun isShowFrontAd(force: Boolean): Boolean =
        force || !SpUtil.getBoolean(App.getInstance(), "FIRST_LOOK_ADS", false)
}
