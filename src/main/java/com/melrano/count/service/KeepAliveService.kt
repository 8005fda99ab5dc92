/*
 * Runs a foreground service whose only job is to post an ongoing, minimum-importance notification,
 * which keeps the process at foreground-service priority. Callers use the companion's start and
 * stop. On Android 12 and later, start first checks whether the app looks foreground before asking
 * the system to start the service. onStartCommand then promotes the service with startForeground
 * and builds the channel and notification on each call. Failures in both steps are only logged,
 * never rethrown.
 */
package com.melrano.count.service

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.melrano.count.R
import com.melrano.count.common.utils.LogUtil

class KeepAliveService : Service() {
    companion object {
        private const val NOTIFICATION_ID = 1001
        private const val CHANNEL_ID = "keep_alive_channel"
        private const val CHANNEL_NAME = "后台服务"
        
        /**
         * From Android 12 the system rejects foreground-service starts made from the background,
         * so the method returns early instead of letting startForegroundService throw. Below that
         * level the start is tried directly.
         */
        fun start(context: Context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Only start when the app has a task or its process is in the foreground
                val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                // The app counts as foreground if it has any app task, or if a running process
                // with this package name reports IMPORTANCE_FOREGROUND. A null ActivityManager or
                // null lists yield false.
                val isForeground = am?.appTasks?.isNotEmpty() == true || am?.runningAppProcesses?.any {
                    it.processName == context.packageName && it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                } == true

                if (!isForeground) {
                    LogUtil.d("KeepAliveService", "应用不在前台，跳过启动前台服务")
                    return
                }
            }
            // The start can still fail after the check passes, so any exception is only logged and
            // the caller gets no error.
            try {
                context.startForegroundService(Intent(context, KeepAliveService::class.java))
            } catch (e: Exception) {
                LogUtil.e("KeepAliveService", "启动前台服务失败: ${e.message}")
            }
        }
        fun stop(context: Context) {
            context.stopService(Intent(context, KeepAliveService::class.java))
        }
    }
    override fun onBind(intent: Intent?): IBinder? = null
    override fun onCreate() {
        super.onCreate()
    }
    /**
     * Runs for every start request. Reusing NOTIFICATION_ID on each promotion replaces the
     * existing notification rather than adding another.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // On Android 14 and later, startForeground is given the special-use service type; older
        // versions use the overload without a type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            try {
                startForeground(
                    NOTIFICATION_ID, 
                    createNotification(), 
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE
                )
            } catch (e: Exception) {
                LogUtil.e("KeepAliveService", "启动前台服务失败: ${e.message}")
            }
        } else {
            try {
                startForeground(NOTIFICATION_ID, createNotification())
            } catch (e: Exception) {
                LogUtil.e("KeepAliveService", "启动前台服务失败: ${e.message}")
            }
        }
        // START_STICKY asks the system to recreate the service after killing it. onStartCommand
        // then runs again with a null intent, which this method never reads.
        return START_STICKY
    }
    private fun createNotification(): Notification {
        createNotificationChannel()
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("应用运行中")
            .setContentText("点击返回应用")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setOngoing(true)
            .build()
    }
    /**
     * Creating a channel with an ID that already exists adds no duplicate, so rebuilding it for
     * every notification still leaves one channel.
     */
    private fun createNotificationChannel() {
        val channel = NotificationChannel(
            CHANNEL_ID,
            CHANNEL_NAME,
            NotificationManager.IMPORTANCE_MIN
        ).apply {
            description = "保持应用后台运行"
            setShowBadge(false)
        }
        val notificationManager = getSystemService(NotificationManager::class.java)
        notificationManager.createNotificationChannel(channel)
    }
}
