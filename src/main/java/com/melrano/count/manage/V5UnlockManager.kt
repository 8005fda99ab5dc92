package com.melrano.count.manage

import android.app.Activity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import com.melrano.count.ad.AdTrigger
import com.melrano.count.common.base.BaseActivity
import com.melrano.count.data.model.remote.unlock.UnlockGrant
import com.melrano.count.data.model.remote.unlock.V5UnlockPoint
import com.melrano.count.ui.dialog.V5UnlockFlow
import com.melrano.count.viewmodel.harem.HaremViewModel

/**
 * V5 付费入口解锁门面，负责创建并驱动 [V5UnlockFlow]。
 */
object V5UnlockManager {

    /**
     * 发起一次解锁。
     *
     * @param activity 锚点 Activity（弹框挂载 + 生命周期）
     * @param point [V5UnlockPoint] 入口元数据（标题/描述/code）
     * @param aiId 当前 AI id（非 AI 上下文传 null）
     * @param resourceId 资源 id（为空时依次用 aiId、point.code 兜底）
     * @param adTrigger 广告场景 key（默认 AI_HAREM_GAME_UNLOCK）
     * @param onAdNotFinished 广告未看完回调
     * @param onUnlocked 解锁成功回调，携带 [UnlockGrant]
     */
    fun unlock(
        activity: Activity,
        point: V5UnlockPoint,
        aiId: Int? = null,
        resourceId: String? = null,
        adTrigger: String = AdTrigger.AI_HAREM_GAME_UNLOCK.value,
        onAdNotFinished: (() -> Unit)? = null,
        onUnlocked: (UnlockGrant) -> Unit,
    ) {
        // Throws ClassCastException unless the activity is a BaseActivity.
        val baseActivity = activity as BaseActivity<*, *>
        // 已有同 Activity 的解锁正在飞时，不再新建 flow（运行期防重）。
        val existing = active
        // This only blocks a second call on the same activity while its flow is running. A call
        // from another activity replaces active.
        if (existing?.first === baseActivity && existing.second.isRunning()) return

        // flow 生命周期挂在锚 Activity 上。
        val flow = V5UnlockFlow(
            baseActivity,
            ViewModelProvider(baseActivity).get(HaremViewModel::class.java),
            baseActivity,
        )
        // This overwrites any flow held for a different activity, so only the latest activity's
        // flow is tracked.
        active = baseActivity to flow
        // Activity 销毁时注销监听，并清除指向该 Activity 的 active。
        baseActivity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                baseActivity.lifecycle.removeObserver(this)
                // Clear active only if it still points to this activity, so a newer activity's
                // flow survives.
                active?.takeIf { it.first === baseActivity }?.also { active = null }
            }
        })

        // Reset first so that a failed or unfinished unlock leaves an empty id rather than the
        // previous one.
        lastOperationId = ""
        // Example: resourceId " " and aiId 42 give "42". If both are null, point.code is used.
        val bizResourceId = resourceId?.takeIf { it.isNotBlank() } ?: aiId?.toString() ?: point.code
        flow.unlock(
            sceneCode = point.code,
            aiId = aiId,
            resourceId = bizResourceId,
            title = point.title,
            desc = point.desc,
            adTrigger = adTrigger,
            onAdNotFinished = onAdNotFinished,
            onUnlocked = { credential ->
                // 同步 flow 实际使用的 operation id。
                lastOperationId = flow.lastOperationId
                onUnlocked(credential)
            },
        )
    }

    /** 最近一次解锁成功时 flow 实际使用的 operation id。 */
    var lastOperationId: String = ""
        private set

    /** 持有当前的 flow（同时用于同 Activity 运行期防重）；Activity 销毁后置 null。 */
    private var active: Pair<BaseActivity<*, *>, V5UnlockFlow>? = null
}
