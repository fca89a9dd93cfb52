/*
 * Embeds an existing WebView in Compose by placing it in a FrameLayout that fills the given space.
 * When the composable leaves, or the webView argument changes, the WebView is detached from its
 * parent so it can be attached again elsewhere.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.webview

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.r_2

@Composable
internal fun AdWebView(
    webView: WebView,
    modifier: Modifier = Modifier,
    content: r_2?,
) {
    AndroidView(
        factory = { context ->
            FrameLayout(context).apply {
                // A view can have only one parent, so addView fails if this WebView is still
                // attached somewhere else; the onDispose below prevents that.
                webView.apply {
                    setBackgroundColor(Color.TRANSPARENT)
                    visibility = View.VISIBLE
                }.also { view ->
                    addView(
                        view,
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    )
                }
            }
        },
        modifier = modifier,
    )

    // This runs only when content is not null, and again on each recomposition.
    content?.a {}

    // The effect is keyed on webView, so passing a different instance disposes the previous one
    // first and detaches it.
    DisposableEffect(webView) {
        onDispose {
            (webView.parent as? ViewGroup)?.removeView(webView)
        }
    }
}
