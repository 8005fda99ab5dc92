/*
 * Fetches scene lists and intimacy lists from a remote service. Each method builds a request
 * object from its arguments, logs it, runs the call inside requestIO, then passes the response
 * through handleResult. Its result is whatever checkResponse yields from that response's code,
 * message and body.
 */
package com.melrano.count.data.repository

import com.melrano.count.common.base.BaseRepository
import com.melrano.count.common.utils.LogUtil
import com.melrano.count.data.api.IntimacyListRequest
import com.melrano.count.data.api.SceneApiService
import com.melrano.count.data.api.SceneListRequest
import com.melrano.count.data.api.config.RetrofitConfig
import com.melrano.count.data.model.remote.chat.AIDetailsData
import com.melrano.count.data.model.remote.scene.SceneListData

class SceneRepository : BaseRepository() {
    /**
     * Created on first access, then reused by both methods.
     */
    private val apiService: SceneApiService by lazy {
        RetrofitConfig.createService(SceneApiService::class.java)
    }

    suspend fun aiSceneList(current: Int, size: Int, sceneType: String?, gender: Int): SceneListData? {
        val params = SceneListRequest(current, size, sceneType, gender)
        LogUtil.w("okhttp.OkHttpClient", "plainBody:$params")
        val response = requestIO {
            apiService.aiSceneList(params)
        }
        // The return inside apply exits the whole function, so the method's result is
        // checkResponse's value.
        handleResult(response).apply {
            return checkResponse(this.code(), this.message(), this.body())
        }
    }

    suspend fun intimacyList(celebrity: String?, gender: Int?): List<AIDetailsData>? {
        val params = IntimacyListRequest(celebrity, gender)
        LogUtil.w("okhttp.OkHttpClient", "plainBody:$params")
        val response = requestIO {
            apiService.intimacyList(params)
        }
        handleResult(response).apply {
            return checkResponse(this.code(), this.message(), this.body())
        }
    }
}
