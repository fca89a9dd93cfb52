/*
 * Drives MainActivity and its services under Robolectric, playing the Dart side through the
 * engine's BinaryMessenger. callFromDart sends a method on a named channel and returns the
 * handler's answer, and arrived lists what Android invoked back. The three channels cover moving
 * the task back, the search notification and the audio service wrapper. Started services are read
 * from the application shadow, and the search service is built on its own where no activity is
 * needed.
 */
package com.ixvotix.musi_vibe

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Looper
import androidx.startup.InitializationProvider
import io.flutter.plugin.common.BinaryMessenger.Answer
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin
import java.time.Duration
import nativead.FlutterEngineHolder
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * nextStartedService takes the next started intent off a queue and is null when none is left.
     */
    private val app = shadowOf(RuntimeEnvironment.getApplication())
    private val launched = Robolectric.buildActivity(MainActivity::class.java)
    /**
     * A getter, because the engine only exists once the activity is set up; reading it earlier
     * fails on !!.
     */
    private val dart get() = FlutterEngineHolder.getEngine()!!.dartExecutor.binaryMessenger
    private val success = Answer("success", null)

    /**
     * Only channel and method names are compared, not arguments.
     */
    private fun arrived() = dart.invoked.map { it.first to it.second.method }

    /**
     * startCommand runs onStartCommand with flags 0 and start id 1.
     */
    private fun searchService() =
        Robolectric.buildService(PersistentNotificationService::class.java).create().startCommand(0, 1).get()

    @Test
    fun startHoldsTheEngineWithTheAdsPlugin() {
        launched.setup()
        assertNotNull(FlutterEngineHolder.getEngine()!!.plugins.get(GoogleMobileAdsPlugin::class.java))
    }

    @Test
    fun moveToBackgroundMovesTheTaskBack() {
        launched.setup()
        assertEquals(success, dart.callFromDart("app_background_helper", "moveToBackground"))
        assertTrue(shadowOf(launched.get()).isTaskMovedToBack)
    }

    @Test
    fun otherMethodsAreNotImplemented() {
        launched.setup()
        for (channel in listOf("app_background_helper", "permanent_search_notification", "musi_vibe_audio_service")) {
            // callFromDart uses getValue, so a channel without a handler would throw instead of
            // answering.
            assertEquals(Answer("notImplemented"), dart.callFromDart(channel, "other"))
        }
    }

    @Test
    fun showNotificationStartsTheServiceOnlyWhileTheAppIsResumed() {
        // What Android does at app start with the manifest's providers.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        launched.setup()
        assertEquals(success, dart.callFromDart("permanent_search_notification", "showNotification"))
        assertEquals(PersistentNotificationService::class.java.name, app.nextStartedService.component!!.className)

        launched.pause().stop()
        // Advancing the main looper by a second lets delayed lifecycle callbacks run before the
        // second request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(success, dart.callFromDart("permanent_search_notification", "showNotification"))
        // The call still answers success, yet no service is started once the app has left the
        // foreground.
        assertNull(app.nextStartedService)
    }

    @Test
    fun searchServiceGoesForegroundWithTheSearchNotification() {
        val service = searchService()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(89, shadowOf(service).lastForegroundNotificationId)
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK, service.foregroundServiceType)
        val channel = service.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("search_channel")
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.importance)
        assertEquals("search_channel", notification.channelId)
        // FLAG_ONGOING_EVENT marks the notification as one the user cannot dismiss.
        assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals(R.layout.search_notification, notification.contentView.layoutId)
        assertEquals(R.mipmap.ic_launcher, notification.smallIcon.resId)
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        // The flags must match exactly: with SINGLE_TOP, a running MainActivity at the top gets
        // the intent through onNewIntent, which the next test relies on.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, intent.flags)
        assertTrue(intent.getBooleanExtra("from_search_notification", false))
    }

    @Test
    fun notificationIntentOpensSearchInDart() {
        launched.setup()
        val notification = shadowOf(searchService()).lastForegroundNotification
        launched.newIntent(Intent(launched.get(), MainActivity::class.java))
        // A plain intent without from_search_notification must not reach Dart.
        assertEquals(listOf<Any>(), arrived())
        launched.newIntent(shadowOf(notification.contentIntent).savedIntent)
        assertEquals(listOf("permanent_search_notification" to "openSearch"), arrived())
    }

    @Test
    fun searchServiceTaskRemovedTellsDart() {
        launched.setup()
        searchService().onTaskRemoved(null)
        assertEquals(listOf("permanent_search_notification" to "stopNotificationService"), arrived())
    }

    @Test
    fun startWrapperServiceStartsTheAudioWrapper() {
        launched.setup()
        assertEquals(success, dart.callFromDart("musi_vibe_audio_service", "startWrapperService"))
        val intent = app.nextStartedService
        assertEquals(MyAudioServiceWrapper::class.java.name, intent.component!!.className)
        val service = Robolectric.buildService(MyAudioServiceWrapper::class.java, intent).create().get()
        // START_STICKY asks the system to restart the service after killing it.
        assertEquals(Service.START_STICKY, service.onStartCommand(intent, 0, 1))
    }

    @Test
    fun audioWrapperTaskRemovedTellsDartAndStops() {
        launched.setup()
        val service = Robolectric.buildService(MyAudioServiceWrapper::class.java).create().get()
        service.onTaskRemoved(null)
        assertEquals(listOf("musi_vibe_audio_service" to "stopAudioService"), arrived())
        // isStoppedBySelf shows that the wrapper called stopSelf after telling Dart.
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
