package com.melrano.count.data.api

import com.melrano.count.common.base.BaseResponse
import com.melrano.count.data.model.remote.NewTaskData
import com.melrano.count.data.model.remote.SystemUpdataData
import com.melrano.count.data.model.remote.harem.PhotoTogetherGenerateData
import com.melrano.count.data.model.remote.system.AllConfigData
import com.melrano.count.data.model.remote.system.UnlockConfigData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/** 系统接口：配置、启动记录、日志、反馈、合照 */
interface SystemApiService {

    /** 全部配置 */
    @POST("system/config/all")
    suspend fun allConfiguration(): Response<BaseResponse<AllConfigData>>

    /** 打开 APP，返回本次启动的记录 id */
    @POST("system/app/open")
    suspend fun openApp(): Response<BaseResponse<String>>

    /** 全部解锁配置 */
    @POST("system/unlockConfig/all")
    suspend fun unlockConfigGetAll(): Response<BaseResponse<List<UnlockConfigData>>>

    /** 上传错误日志 */
    @POST("system/errorLogs/upload")
    suspend fun uploadUserErrorLogs(@Body request: UploadErrorLogsRequest): Response<BaseResponse<Boolean>>

    /** 提交许愿与反馈 */
    @POST("system/feedback/submit")
    suspend fun submitUserFeedback(@Body request: UserFeedbackRequest): Response<BaseResponse<Boolean>>

    /** 合照生成 */
    @POST("system/photoTogether/generate")
    suspend fun photoTogetherGenerate(@Body request: PhotoTogetherGenerateRequest): Response<BaseResponse<PhotoTogetherGenerateData>>

    /** 待安装的新版本，没有时为 null */
    @POST("system/versionUpdate/get")
    suspend fun versionUpdate(): Response<BaseResponse<SystemUpdataData?>>

    /** 关闭版本更新提示 */
    @POST("system/versionUpdate/close")
    suspend fun closeVersionUpdate(@Body request: CloseVersionUpdateRequest): Response<BaseResponse<Boolean>>

    /** 新手任务 */
    @POST("v5/task/newUser")
    suspend fun newTask(): Response<BaseResponse<NewTaskData>>

    /** 新手任务的广告看完，返回奖励的心动币 */
    @POST("v5/task/adCompletion")
    suspend fun adCompletion(@Body request: AdCompletionRequest): Response<BaseResponse<Int>>
}
