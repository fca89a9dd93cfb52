// Stand-in for the mobile ads SDK's MediaView: a FrameLayout that takes an ad's MediaContent.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class MediaView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var mediaContent: MediaContent? = null

    fun setMediaContent(mediaContent: MediaContent?) {
        this.mediaContent = mediaContent
    }

    fun getMediaContent(): MediaContent? = mediaContent
}
