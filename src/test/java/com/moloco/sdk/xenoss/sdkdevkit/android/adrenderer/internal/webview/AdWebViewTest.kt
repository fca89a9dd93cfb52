/*
 * Composes AdWebView in a ComposeView on a plain Activity. It checks that the given WebView is
 * shown inside a FrameLayout under the ComposeView, visible with a transparent background, and
 * that the content's a was called. Removing AdWebView from the composition must detach the
 * WebView, so the same instance can be composed again.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.webview

import android.app.Activity
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.r_2
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdWebViewTest {
    /** The lifecycle and saved-state owners that an app's activity gives its views. */
    private class Owner : SavedStateRegistryOwner {
        private val registry = LifecycleRegistry(this)
        private val controller = SavedStateRegistryController.create(this)
        override val lifecycle: Lifecycle get() = registry
        override val savedStateRegistry get() = controller.savedStateRegistry

        init {
            // Restoring has to come before the lifecycle reaches STARTED, which the controller
            // checks, so it precedes the move to RESUMED.
            controller.performRestore(null)
            registry.currentState = Lifecycle.State.RESUMED
        }
    }

    @Test
    fun showsTheWebViewAndLetsItGoWhenLeavingTheComposition() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val webView = WebView(activity)
        val composeView = ComposeView(activity)
        val owner = Owner()
        // A plain Activity is neither a lifecycle nor a saved-state owner, so the ComposeView gets
        // both from Owner before it is attached.
        composeView.setViewTreeLifecycleOwner(owner)
        composeView.setViewTreeSavedStateRegistryOwner(owner)
        activity.setContentView(composeView)
        var calls = 0
        val content = object : r_2 {
            override fun a(block: () -> Unit) {
                calls++
            }
        }
        val looper = shadowOf(Looper.getMainLooper())

        composeView.setContent { AdWebView(webView, content = content) }
        // Composition and layout run on the main looper, so it is idled before each check.
        looper.idle()
        assertTrue(webView.parent is FrameLayout)
        assertTrue(composeView in generateSequence(webView.parent) { it.parent })
        assertEquals(View.VISIBLE, webView.visibility)
        assertEquals(Color.TRANSPARENT, shadowOf(webView).backgroundColor)
        assertTrue(calls > 0)

        composeView.setContent {}
        looper.idle()
        // The WebView is detached on leaving the composition; a view that still had a parent could
        // not be added to a new FrameLayout.
        assertNull(webView.parent)

        composeView.setContent { AdWebView(webView, content = content) }
        looper.idle()
        assertTrue(webView.parent is FrameLayout)
    }
}
