/*
 * Builds a NativeAdView for the Google Mobile Ads Flutter plugin from the simple_native_ad layout.
 * It covers media, headline, body, call to action and icon, but not price or advertiser. All asset
 * views are registered first, then each is filled from the NativeAd or hidden when that asset is
 * missing. customOptions is never read.
 */
package app.nativead

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.ixvotix.musi_vibe.R
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin

class SimpleNativeAdFactory(private val context: Context) : GoogleMobileAdsPlugin.NativeAdFactory {
    override fun createNativeAd(
        nativeAd: NativeAd?,
        customOptions: Map<String?, Any?>?
    ): NativeAdView {
        val nativeAdView =
            LayoutInflater.from(context).inflate(R.layout.simple_native_ad, null) as NativeAdView
        // Any id that is not found leaves that view null. Later steps skip null views, except the
        // headline, whose !! cast throws.
        nativeAdView.mediaView = nativeAdView.findViewById(R.id.ad_media)
        nativeAdView.headlineView = nativeAdView.findViewById(R.id.ad_headline)
        nativeAdView.bodyView = nativeAdView.findViewById(R.id.ad_body)
        nativeAdView.callToActionView = nativeAdView.findViewById(R.id.ad_call_to_action)
        nativeAdView.iconView = nativeAdView.findViewById(R.id.ad_icon)
        (nativeAdView.headlineView as TextView?)!!.text = nativeAd?.headline
        if (nativeAdView.mediaView != null) {
            nativeAdView.mediaView!!.setMediaContent(nativeAd?.mediaContent)
        }
        if (nativeAdView.bodyView != null) {
            // A null ad or an empty body makes the view INVISIBLE, which keeps its space and
            // leaves its text untouched.
            nativeAdView.bodyView!!.visibility =
                if ((nativeAd == null) || nativeAd.body.isNullOrEmpty()
                ) View.INVISIBLE else View.VISIBLE
            if ((nativeAd != null) && !nativeAd.body.isNullOrEmpty()) {
                (nativeAdView.bodyView as TextView?)!!.text = nativeAd.body
            }
        }
        if (nativeAdView.callToActionView != null) {
            nativeAdView.callToActionView!!.visibility =
                if ((nativeAd == null) || nativeAd.callToAction.isNullOrEmpty()
                ) View.INVISIBLE else View.VISIBLE
            if ((nativeAd != null) && !nativeAd.callToAction.isNullOrEmpty()) {
                (nativeAdView.callToActionView as Button?)!!.text = nativeAd.callToAction
            }
        }
        if (nativeAdView.iconView != null) {
            if ((nativeAd?.icon) == null) {
                // Icons use GONE instead, so a missing icon frees its space.
                nativeAdView.iconView!!.visibility = View.GONE
            } else {
                (nativeAdView.iconView as ImageView?)!!.setImageDrawable(
                    nativeAd.icon!!.drawable
                )
                nativeAdView.iconView!!.visibility = View.VISIBLE
            }
        }
        if (nativeAd != null) {
            // The views were all registered above, so the ad is linked to each of them. A null ad
            // is returned unattached.
            nativeAdView.setNativeAd(nativeAd)
        }
        return nativeAdView
    }

}
