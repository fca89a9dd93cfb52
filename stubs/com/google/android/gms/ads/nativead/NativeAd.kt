// Stand-in for the mobile ads SDK's NativeAd (an ad service, not rebuilt here): a loaded ad's assets.
package com.google.android.gms.ads.nativead

import android.graphics.drawable.Drawable

class NativeAd(
    val headline: String?,
    val body: String?,
    val callToAction: String?,
    val icon: Image?,
    val price: String?,
    val advertiser: String?,
    val mediaContent: MediaContent?,
) {
    class Image(val drawable: Drawable?)
}
