package com.melrano.count.viewmodel

import androidx.lifecycle.MutableLiveData
import com.melrano.count.App
import com.melrano.count.config.AppDataManager
import com.melrano.count.data.model.remote.system.AllConfigData
import com.melrano.count.manage.VestGateManager

/**
 * 启动前置广告页：配置、登录校验、启动记录与付费关卡。
 */
class SplashViewModel : SessionViewModel() {

    val allConfigResult = MutableLiveData<AllConfigData>()

    /** "true" or "false" for the stored token. */
    val loginValidResult = MutableLiveData<String?>()

    /** The records id of this app start. */
    val openAppResult = MutableLiveData<String>()

    /** Loads the configuration into AppDataManager, then publishes it. */
    fun loadAllConfiguration() = load {
        val config = systemRepository.allConfiguration()
        AppDataManager.setAllConfig(config)
        allConfigResult.value = config
    }

    fun loginValid() = load { loginValidResult.value = userRepository.loginValid() }

    /** Records the app start; App keeps its records id. */
    fun openApp() = load {
        val recordsId = systemRepository.openApp()
        App.getInstance().recordsId = recordsId
        openAppResult.value = recordsId
    }

    /** Re-reads the home gate after the front ads: true sends the user to the force guide. */
    suspend fun refreshGateAfterFrontAds(): Boolean = VestGateManager.fetch() == true
}
