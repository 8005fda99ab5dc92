/*
 * Runs one photo-compositing request at a time and publishes its outcome through two LiveData
 * fields. submit claims the slot under the object lock, stores the start time in memory and shared
 * preferences, clears old results, then launches the request. On completion, release frees the
 * slot only for the same requestId, and results are published and tracked only after that
 * succeeds. isRunning frees a slot older than two minutes.
 */
package com.melrano.count.common.manager

import androidx.lifecycle.MutableLiveData

import com.melrano.count.App
import com.melrano.count.common.utils.LogUtil
import com.melrano.count.common.utils.SpUtil
import com.melrano.count.data.api.PhotoTogetherGenerateRequest
import com.melrano.count.data.exception.ApiException
import com.melrano.count.data.model.BehaviorTrigger
import com.melrano.count.data.model.remote.harem.PhotoTogetherGenerateData
import com.melrano.count.data.repository.BehaviorRepository
import com.melrano.count.data.repository.SystemRepository

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object PhotoTogetherTaskManager {
    private const val TAG = "PhotoTogetherTask"
    private const val DEFAULT_ERROR = "照片合成失败，请稍后再试！"
    /**
     * A slot older than two minutes is treated as abandoned, so a lost completion cannot block
     * submits forever.
     */
    private val TASK_STALE_TIMEOUT_MS = 120_000L

    data class GenerateError(val code: Int, val message: String)

    @Volatile
    private var runningRequestId: String? = null

    @Volatile
    private var runningStartAt: Long = 0L

    // SupervisorJob：单个任务异常不会取消整个 scope
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private val systemRepository by lazy { SystemRepository() }
    private val behaviorRepository by lazy { BehaviorRepository() }

    /**
     * 合成成功时设置，非 null 表示合成完成，值为合成结果。
     * 提交新任务时会被置空。
     */
    val generateResult = MutableLiveData<PhotoTogetherGenerateData?>()

    /**
     * 合成失败时设置，非 null 表示合成失败，值为错误信息。
     * 提交新任务时会被置空。
     */
    val generateError = MutableLiveData<GenerateError?>()

    fun isRunning(): Boolean {
        val requestId = runningRequestId
        // With no in-memory owner, the start time comes from shared preferences, so a task begun
        // before a process restart still counts as running until it goes stale.
        val startAt = requestId?.let { runningStartAt } ?: startAtFromSp()
        if (startAt <= 0L) return false
        val elapsed = System.currentTimeMillis() - startAt
        // Example: started at 1,000 ms and checked at 125,000 ms, the elapsed 124,000 exceeds
        // 120,000. release then runs with its default argument, the current owner or null, which
        // always clears the slot.
        if (elapsed > TASK_STALE_TIMEOUT_MS) {
            LogUtil.d(TAG, "stale task released, elapsed=${elapsed}ms, requestId=${requestId ?: "unknown"}")
            release()
            return false
        }
        return true
    }

    private fun startAtFromSp(): Long {
        return SpUtil.getLong(App.instance, "photo_together_generating_at", 0L)
    }

    private fun markRunningAt(startAt: Long) {
        SpUtil.putLong(App.instance, "photo_together_generating_at", startAt)
    }

    private fun clearRunningAt() {
        SpUtil.remove(App.instance, "photo_together_generating_at")
    }

    /**
     * 提交一个合成任务，提交时立即记录运行状态。
     * 若已有任务在跑则直接返回 false，不做任何事。
     */
    fun submit(
        request: PhotoTogetherGenerateRequest,
        templateType: String,
    ): Boolean {
        // The check and the claim share one lock with release, so two callers cannot both pass
        // isRunning. Setting LiveData values directly means submit must be called on the main
        // thread.
        synchronized(this) {
            if (isRunning()) return false
            runningRequestId = request.requestId
            runningStartAt = System.currentTimeMillis()
            markRunningAt(runningStartAt)
            generateResult.value = null
            generateError.value = null
        }
        // The scope uses Main.immediate, so the later generateResult and generateError writes
        // happen on the main thread.
        scope.launch {
            try {
                val data = systemRepository.photoTogetherGenerate(request)
                // Release happens before results are published, so an observer can submit again
                // right away. A task released as stale whose slot a later submit holds publishes
                // nothing.
                if (!release(request.requestId)) return@launch
                // A response whose imageUrl is null or empty is reported as a failure with code
                // -1.
                if (!data.imageUrl.isNullOrEmpty()) {
                    track(request, templateType, "success", "")
                    generateResult.value = data
                } else {
                    track(request, templateType, "fail", "empty_image")
                    generateError.value = GenerateError(-1, DEFAULT_ERROR)
                }
            } catch (e: CancellationException) {
                // On cancellation the slot is freed but nothing is published, and the exception is
                // rethrown so cancellation propagates.
                release(request.requestId)
                throw e
            } catch (e: ApiException) {
                if (!release(request.requestId)) return@launch
                track(request, templateType, "fail", "request_error")
                generateError.value = GenerateError(e.code, e.msg ?: DEFAULT_ERROR)
            } catch (e: Exception) {
                if (!release(request.requestId)) return@launch
                LogUtil.e(TAG, "generate failed: ${e.message}")
                track(request, templateType, "fail", "request_error")
                generateError.value = GenerateError(-1, e.message ?: DEFAULT_ERROR)
            }
        }
        return true
    }

    /**
     * Clears the running state unless another submit's [requestId] holds it; returns whether it
     * was cleared or already free.
     */
    internal fun release(requestId: String? = runningRequestId): Boolean {
        synchronized(this) {
            // A null owner counts as free, so a task whose slot was reset as stale, with no newer
            // submit, still gets true and publishes. Only a different owner blocks it.
            if (runningRequestId != null && runningRequestId != requestId) return false
            runningRequestId = null
            runningStartAt = 0L
            clearRunningAt()
            return true
        }
    }

    private fun track(
        request: PhotoTogetherGenerateRequest,
        templateType: String,
        result: String,
        reason: String,
    ) {
        // Any template type other than DUO is tagged group_photo.
        val targetType = if (templateType == "DUO") "photo_duo" else "group_photo"
        val detail = "合成照片结果-$result|reason=$reason|target=$targetType|template_type=$templateType|template_id=${request.templateId}"
        // Tracking runs on IO and swallows every exception, so a failed report never affects the
        // result or the slot.
        scope.launch(Dispatchers.IO) {
            try {
                behaviorRepository.behaviorAdd(
                    BehaviorTrigger.AI_GROUP_PHOTO_EVENT.value,
                    "other",
                    "other",
                    "合照页",
                    BehaviorTrigger.AI_GROUP_PHOTO_EVENT.desc,
                    BehaviorTrigger.AI_GROUP_PHOTO_EVENT.desc,
                    detail,
                    "合照页",
                    ""
                )
            } catch (_: Exception) {
            }
        }
    }

}
