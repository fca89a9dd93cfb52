/*
 * A started, unbound service that reacts when the app's task is removed. It then asks Dart over
 * the audio channel to stop its audio service, drops any foreground notification and stops itself.
 * START_STICKY asks the system to recreate it after a kill.
 */
package com.ixvotix.musi_vibe

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import io.flutter.plugin.common.MethodChannel
import nativead.FlutterEngineHolder

class MyAudioServiceWrapper : Service() {

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("AudioWrapper", "Wrapper Service started")
        return START_STICKY // 尝试保持
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        Log.d("AudioWrapper", "Task removed, stopping audio service")

        notifyFlutterAudioServiceStop()

        // 当用户杀掉 App 时，停止音乐服务
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }


    private fun notifyFlutterAudioServiceStop() {
        // If no engine was stored, Dart receives nothing, but the service still stops.
        val flutterEngine = FlutterEngineHolder.getEngine() ?: return
        
        val channelName = "musi_vibe_audio_service"
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, channelName)
            .invokeMethod("stopAudioService", null)
    }


}
