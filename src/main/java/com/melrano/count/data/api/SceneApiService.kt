/*
 * Two POST endpoints for scene content: a paged scene list filtered by type and gender, and an
 * intimacy list that answers role details as a plain list.
 */
package com.melrano.count.data.api

import com.melrano.count.common.base.BaseResponse
import com.melrano.count.data.model.remote.chat.AIDetailsData
import com.melrano.count.data.model.remote.scene.SceneListData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/** 场景接口：明星场景列表与亲密度列表 */
interface SceneApiService {
    @POST("content/scene/list")
    suspend fun aiSceneList(@Body request: SceneListRequest): Response<BaseResponse<SceneListData>>

    @POST("content/intimacy/list")
    suspend fun intimacyList(@Body request: IntimacyListRequest): Response<BaseResponse<List<AIDetailsData>>>
}
