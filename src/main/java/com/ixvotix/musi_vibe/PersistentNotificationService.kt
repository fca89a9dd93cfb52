/*
 * A foreground service that shows an ongoing custom-layout notification; tapping it reopens
 * MainActivity with a flag that makes Dart open search. onStartCommand builds the notification and
 * promotes the service with the fixed id 89. A failure there is only logged, and the service still
 * returns START_STICKY. When the task is removed it asks Dart to stop the notification service
 * over the same channel MainActivity uses, but it does not stop itself.
 */
package com.ixvotix.musi_vibe

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.util.Log
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import io.flutter.plugin.common.MethodChannel
import nativead.FlutterEngineHolder

class PersistentNotificationService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    private fun buildSearchNotification(): Notification {
        // 创建通知渠道
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        val channelId = "search_channel"
        val channelName = "search noti"
        val importance = NotificationManager.IMPORTANCE_HIGH
        // This runs on every start; creating a channel with an existing id keeps that channel's
        // user-visible settings, such as importance.
        val channel = NotificationChannel(channelId, channelName, importance)
        notificationManager.createNotificationChannel(channel)

        // 点击通知打开应用
        val intent = Intent(this, MainActivity::class.java).apply {
            // CLEAR_TOP with SINGLE_TOP reuses the running MainActivity, so the extra arrives in
            // its onNewIntent instead of in a new instance.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("from_search_notification", true)
        }

        // With request code 0 and FLAG_UPDATE_CURRENT, each rebuild updates the same PendingIntent
        // rather than adding a new one.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // 构造自定义视图
        val customView = RemoteViews(packageName, R.layout.search_notification)

        // 构建通知
        return NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setCustomContentView(customView)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .build()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        runCatching {
            val notification = buildSearchNotification()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Q and later the service type is passed explicitly, and it must be one of the
                // types declared for this service in the manifest.
                startForeground(
                    89,
                    notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
                )
            } else {
                // The fixed id 89 means repeated starts replace the same notification rather than
                // stacking new ones.
                startForeground(89, notification)
            }
        }.onFailure { error ->
            error.printStackTrace()
            Log.w("PersistentService", "startForeground failed: ${error.message}", error)
        }

        return START_STICKY
    }
    
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        // Only Dart is notified here; the notification stays until the service is stopped by some
        // other means.
        notifyFlutterSearchServiceStop()
    }

    private fun notifyFlutterSearchServiceStop() {
        val flutterEngine = FlutterEngineHolder.getEngine() ?: return

        val channelName = "permanent_search_notification"
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, channelName)
            .invokeMethod("stopNotificationService", null)
    }
    
}
