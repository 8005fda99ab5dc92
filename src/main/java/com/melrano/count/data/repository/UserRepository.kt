/*
 * Handles device login and the current user's profile, and saves side results. login writes the
 * returned token under "TOKEN", and both login and findUserInfo pass their risk status to
 * saveRiskStatus. findUserInfo also hands the fetched profile to App, so other code reads it from
 * there. The remaining calls are plain fetch wrappers.
 */
package com.melrano.count.data.repository

import com.melrano.count.App
import com.melrano.count.common.base.BaseRepository
import com.melrano.count.common.utils.SpUtil
import com.melrano.count.data.api.LoginRequest
import com.melrano.count.data.api.UserApiService
import com.melrano.count.data.api.UserInfoUpdateRequest
import com.melrano.count.data.api.config.RetrofitConfig
import com.melrano.count.data.model.remote.coin.CoinBalanceData
import com.melrano.count.data.model.remote.login.LoginData
import com.melrano.count.data.model.remote.user.UserInfoData

/**
 * 登录与用户信息。登录保存 TOKEN；登录与用户信息带风控状态时保存 RISK_STATUS（"1" 为风控用户）。
 */
class UserRepository : BaseRepository() {

    private val service by lazy { RetrofitConfig.createService(UserApiService::class.java) }

    /** 设备登录，保存返回的 token */
    suspend fun login(boxId: String, oaid: String, adId: String, channel: String, subChannelId: String): LoginData {
        val data = fetch { service.login(LoginRequest(boxId, oaid, adId, channel, subChannelId)) }
        // These writes run only after fetch returns; if fetch throws, neither the token nor the
        // risk status is stored.
        SpUtil.putString(App.getInstance(), "TOKEN", data.token)
        saveRiskStatus(data.riskStatus)
        return data
    }

    /** 校验当前 token："true" 或 "false" */
    suspend fun loginValid(): String = fetch { service.loginValid() }

    /** 当前用户信息，同时交给 App */
    suspend fun findUserInfo(): UserInfoData {
        val data = fetch { service.findUserInfo() }
        saveRiskStatus(data.riskStatus)
        // The risk status is saved before App receives the profile.
        App.getInstance().setUserInfo(data)
        return data
    }

    /** 各角色亲密度 */
    suspend fun aiIntimacy(): Map<String, Int> = fetch { service.aiIntimacy() }

    /** 修改昵称 */
    suspend fun userInfoUpdate(nickname: String?): Boolean = fetch { service.userInfoUpdate(UserInfoUpdateRequest(nickname)) }

    /** 金币余额 */
    suspend fun coinBalance(): CoinBalanceData = fetch { service.coinBalance() }

    /**
     * A null status leaves the stored value untouched, so the last non-null status stays in place
     * when a response omits it.
     */
    private fun saveRiskStatus(riskStatus: String?) {
        if (riskStatus != null) SpUtil.putString(App.getInstance(), "RISK_STATUS", riskStatus)
    }
}
