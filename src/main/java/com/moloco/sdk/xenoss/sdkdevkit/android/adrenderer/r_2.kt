package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer

/** The content that AdWebView's caller hands in; AdWebView calls [a] as it composes. */
interface r_2 {
    fun a(block: () -> Unit)
}
