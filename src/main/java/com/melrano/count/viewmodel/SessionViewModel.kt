package com.melrano.count.viewmodel

import androidx.lifecycle.MutableLiveData
import com.melrano.count.config.AppDataManager
import com.melrano.count.data.model.remote.user.UserInfoData
import com.melrano.count.data.repository.SystemRepository
import com.melrano.count.manage.BehaviorTracker
import com.melrano.count.viewmodel.login.LoginViewModel

/**
 * What the launch screens load once logged in (unlock configs, intimacy, user info) and their
 * behaviour tracking.
 */
open class SessionViewModel : LoginViewModel() {

    protected val systemRepository by lazy { SystemRepository() }

    val userInfoResult = MutableLiveData<UserInfoData>()

    /** Loads the unlock configs into AppDataManager. */
    fun unlockConfigGetAll() = load { AppDataManager.setUnlockConfigs(systemRepository.unlockConfigGetAll()) }

    /** Loads the intimacy per AI into AppDataManager. */
    fun getAiIntimacy() = load { AppDataManager.aiIntimacy = userRepository.aiIntimacy() }

    /** Loads the user info, which UserRepository also hands to App. */
    fun findUserInfo() = load { userInfoResult.value = userRepository.findUserInfo() }

    /** 行为埋点（后台发送，失败忽略） */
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
        BehaviorTracker.add(
            triggerPoint, behaviorModule, behaviorType, behaviorTarget, behaviorTargetType,
            contentName, contentDetail, referer, behaviorDetail
        )
    }
}
