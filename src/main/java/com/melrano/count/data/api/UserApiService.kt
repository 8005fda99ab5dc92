package com.melrano.count.data.api

import com.melrano.count.common.base.BaseResponse
import com.melrano.count.data.model.remote.coin.CoinBalanceData
import com.melrano.count.data.model.remote.login.LoginData
import com.melrano.count.data.model.remote.user.UserInfoData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/** 用户接口 */
interface UserApiService {

    /** 设备登录 */
    @POST("user/login")
    suspend fun login(@Body request: LoginRequest): Response<BaseResponse<LoginData>>

    /** 校验 token，data 为 "true" 或 "false" */
    @POST("user/login/valid")
    suspend fun loginValid(): Response<BaseResponse<String>>

    /** 当前用户信息 */
    @POST("user/info")
    suspend fun findUserInfo(): Response<BaseResponse<UserInfoData>>

    /** 各角色的亲密度：角色 id 到亲密度 */
    @POST("user/aiIntimacy")
    suspend fun aiIntimacy(): Response<BaseResponse<Map<String, Int>>>

    /** 修改昵称 */
    @POST("user/info/update")
    suspend fun userInfoUpdate(@Body request: UserInfoUpdateRequest): Response<BaseResponse<Boolean>>

    /** 金币余额 */
    @POST("user/coinBalance")
    suspend fun coinBalance(): Response<BaseResponse<CoinBalanceData>>
}
