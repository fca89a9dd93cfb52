/*
 * Hosts the Flutter UI and connects three Dart method channels to Android actions. During engine
 * setup it registers the ads plugin and stores the engine in FlutterEngineHolder, so the two
 * services can call back into Dart later. It then registers two native ad factories and installs
 * the channel handlers. One handler moves the task to the background, one starts the persistent
 * search notification service only while the process is resumed, and one starts the audio wrapper
 * service. The search channel is kept in a field so that onNewIntent can tell Dart to open search
 * when the notification brings the activity back.
 */
package com.ixvotix.musi_vibe

import android.content.Intent
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import app.nativead.DetailedNativeAdFactory
import nativead.FlutterEngineHolder
import app.nativead.SimpleNativeAdFactory
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin
import io.flutter.embedding.android.FlutterActivity

class MainActivity : FlutterActivity() {
    private val backgroundChannelName = "app_background_helper"
    private val searchChannelName = "permanent_search_notification"
    private val audioChannelName = "musi_vibe_audio_service" // 音频服务频道名
    private var searchChannel: MethodChannel? = null
    private var audioChannel: MethodChannel? = null
    /**
     * This checks the whole process lifecycle rather than just this activity, so RESUMED means
     * some activity of the app is in the foreground.
     */
    private fun isAppResumed(): Boolean {
        return ProcessLifecycleOwner.get().lifecycle.currentState == Lifecycle.State.RESUMED
    }
    
    private fun showSearchNotification() {
        // When the app is in the background the start is skipped and only logged, yet the channel
        // handler still reports success to Dart.
        if (!isAppResumed()) {
            Log.w("PersistentService", "App 在后台，不启动前台通知服务")
            return
        }

        val intent = Intent(this, PersistentNotificationService::class.java)
        try {
            // startForegroundService obliges the service to call startForeground soon after
            // starting, which PersistentNotificationService does in onStartCommand; any exception
            // thrown here is logged and not passed on to Dart.
            ContextCompat.startForegroundService(this, intent)
            Log.i("PersistentService", "尝试启动 PersistentNotificationService 成功")
        } catch (e: Exception) {
            Log.e("PersistentService", "启动 PersistentNotificationService 失败: ${e.message}", e)
        }
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        flutterEngine.plugins.add(GoogleMobileAdsPlugin())
        super.configureFlutterEngine(flutterEngine)
        
        // The services read this stored engine to call Dart on the same channel names, even when
        // no activity is showing.
        FlutterEngineHolder.setEngine(flutterEngine)
        // 注册 Google Mobile Ads Native Ad Factories
        GoogleMobileAdsPlugin.registerNativeAdFactory(flutterEngine, "musi_vibe_full_native_id",
            DetailedNativeAdFactory(applicationContext))
        // These factory ids must match the factoryId the Dart side passes when it creates a native
        // ad.
        GoogleMobileAdsPlugin.registerNativeAdFactory(flutterEngine, "musi_vibe_bnat_meda_native_id",
            SimpleNativeAdFactory(applicationContext))



        // 切换到后台通道（app_background_helper）
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, backgroundChannelName)
            .setMethodCallHandler { call, result ->
                when (call.method) {
                    "moveToBackground" -> {
                        // Passing true moves the task back even when this is not its root
                        // activity; the activity is not finished.
                        moveTaskToBack(true)
                        result.success(null)
                    }
                    else -> result.notImplemented()
                }
            }

        // 搜索通知守护通道（permanent_search_notification）
        searchChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, searchChannelName)
        searchChannel?.setMethodCallHandler { call, result ->
            when (call.method) {
                "showNotification" -> {
                    showSearchNotification()
                    result.success(null)
                }
                else -> result.notImplemented()
            }
        }


        // 初始化音频服务频道，接收 Dart 侧启动墓碑的指令
        audioChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, audioChannelName)
        audioChannel?.setMethodCallHandler { call, result ->
            if (call.method == "startWrapperService") {
                // 启动墓碑服务 (Wrapper)
                val intent = Intent(this, MyAudioServiceWrapper::class.java)
                // The wrapper is started with plain startService, not as a foreground service; its
                // role is to notify Dart when the task is removed.
                startService(intent)
                result.success(null)
            } else {
                result.notImplemented()
            }
        }
    }


    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // PersistentNotificationService sets this extra on its content intent, and SINGLE_TOP
        // delivers it here when MainActivity already exists; a cold launch does not pass through
        // onNewIntent, so the extra is not checked in that case.
        if (intent.getBooleanExtra("from_search_notification", false)) {
            searchChannel?.invokeMethod("openSearch", null)
        }

    }
    
}
