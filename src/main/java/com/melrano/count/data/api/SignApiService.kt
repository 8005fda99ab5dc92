/*
 * Retrofit suspend endpoints for the reward activities, each a POST answering a BaseResponse
 * envelope. The adventure works by stage: start sends a stage with the chosen roles and friends,
 * while speedUp and claim send an AdventureStageRequest for that stage.
 */
package com.melrano.count.data.api

import com.melrano.count.common.base.BaseResponse
import com.melrano.count.data.model.remote.activity.AdventureStatusData
import com.melrano.count.data.model.remote.activity.InviteFriendsData
import com.melrano.count.data.model.remote.activity.LuckyWheelData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/** The reward activities: invited friends, the adventure and the lucky wheel. */
interface SignApiService {

    @POST("v5/invite/friends")
    suspend fun inviteFriends(): Response<BaseResponse<InviteFriendsData>>

    @POST("v5/adventure/status")
    suspend fun adventureStatus(): Response<BaseResponse<AdventureStatusData>>

    @POST("v5/adventure/start")
    suspend fun adventureStart(@Body request: AdventureStartRequest): Response<BaseResponse<Boolean>>

    /**
     * Carries the ad groupId; claim uses the same body type, where groupId may stay null.
     */
    @POST("v5/adventure/speedUp")
    suspend fun adventureSpeedUp(@Body request: AdventureStageRequest): Response<BaseResponse<Boolean>>

    /** Answers the coins the stage paid. */
    @POST("v5/adventure/claim")
    suspend fun adventureClaim(@Body request: AdventureStageRequest): Response<BaseResponse<Int>>

    @POST("v5/luckyWheel/info")
    suspend fun luckyWheel(): Response<BaseResponse<LuckyWheelData>>

    /**
     * A draw answers the same LuckyWheelData as luckyWheel.
     */
    @POST("v5/luckyWheel/draw")
    suspend fun luckyWheelDraw(@Body request: LuckyWheelDrawRequest): Response<BaseResponse<LuckyWheelData>>
}
