/*
 * Gathers system-level backend calls, such as configuration, launch records, error logs, feedback,
 * group photos, version updates, the new-user task and ad completion. Each is a suspend function
 * that wraps its arguments in a request and returns what BaseRepository's fetch yields. Only
 * closeVersionUpdate reads app state: it takes the current user id from App. The calls share
 * nothing but the lazily built service, so they may run in any order.
 */
package com.melrano.count.data.repository

import com.melrano.count.App
import com.melrano.count.common.base.BaseRepository
import com.melrano.count.data.api.AdCompletionRequest
import com.melrano.count.data.api.CloseVersionUpdateRequest
import com.melrano.count.data.model.remote.NewTaskData
import com.melrano.count.data.model.remote.SystemUpdataData
import com.melrano.count.data.api.PhotoTogetherGenerateRequest
import com.melrano.count.data.api.SystemApiService
import com.melrano.count.data.api.UploadErrorLogsRequest
import com.melrano.count.data.api.UserFeedbackRequest
import com.melrano.count.data.api.config.RetrofitConfig
import com.melrano.count.data.model.remote.harem.PhotoTogetherGenerateData
import com.melrano.count.data.model.remote.system.AllConfigData
import com.melrano.count.data.model.remote.system.UnlockConfigData

/**
 * 系统配置、启动记录、错误日志、反馈与合照接口。
 */
class SystemRepository : BaseRepository() {

    /**
     * Created on the first call and shared by every call made through this instance.
     */
    private val service by lazy { RetrofitConfig.createService(SystemApiService::class.java) }

    /** 全部配置 */
    suspend fun allConfiguration(): AllConfigData = fetch { service.allConfiguration() }

    /** 记录一次打开 APP，返回记录 id */
    suspend fun openApp(): String = fetch { service.openApp() }

    /** 全部解锁配置 */
    suspend fun unlockConfigGetAll(): List<UnlockConfigData> = fetch { service.unlockConfigGetAll() }

    /** 上传错误日志 */
    suspend fun uploadUserErrorLogs(logs: String, versionCode: String, level: String): Boolean =
        fetch { service.uploadUserErrorLogs(UploadErrorLogsRequest(logs, versionCode, level)) }

    /** 提交许愿与反馈 */
    suspend fun submitUserFeedback(aiTask: String, interactiveScene: String, chatCelebrity: String): Boolean =
        fetch { service.submitUserFeedback(UserFeedbackRequest(aiTask, interactiveScene, chatCelebrity)) }

    /** 合照生成 */
    suspend fun photoTogetherGenerate(request: PhotoTogetherGenerateRequest): PhotoTogetherGenerateData =
        fetch { service.photoTogetherGenerate(request) }

    /** 新版本，没有时为 null */
    suspend fun versionUpdate(): SystemUpdataData? = fetch { service.versionUpdate() }

    /**
     * Sends the update id together with the current user's id; when App.userInfo has no id, an
     * empty string is sent in its place.
     */
    suspend fun closeVersionUpdate(id: String): Boolean =
        fetch { service.closeVersionUpdate(CloseVersionUpdateRequest(id, App.userInfo.id ?: "")) }

    /**
     * MainActivity's task observer shows no dialog when this data's taskStatus is "2".
     */
    suspend fun newTask(): NewTaskData = fetch { service.newTask() }

    /**
     * Wraps eventId in an AdCompletionRequest and returns the backend's Int unchanged.
     */
    suspend fun adCompletion(eventId: String): Int = fetch { service.adCompletion(AdCompletionRequest(eventId)) }
}
