/*
 * Builds a NativeAdView for the Google Mobile Ads Flutter plugin from the detailed_native_ad
 * layout. Each asset view is found by id, registered on the NativeAdView, then hidden when the ad
 * lacks that asset or filled with its text or image. The price view also depends on the
 * musi_vibe_is_click custom option. The headline view is required, since its !! cast throws when
 * it is missing. A null ad yields the layout with an empty headline and hidden assets, and no ad
 * is attached.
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

class DetailedNativeAdFactory(private val context: Context) : GoogleMobileAdsPlugin.NativeAdFactory {

    override fun createNativeAd(
        nativeAd: NativeAd?,
        customOptions: MutableMap<String, Any?>
    ): NativeAdView {

        // Inflated without a parent, and the cast requires the layout's root to be a NativeAdView.
        val nativeAdView =
            LayoutInflater.from(context).inflate(R.layout.detailed_native_ad, null) as NativeAdView

        // Required custom option; a non-zero value lets the price be shown.
        val isClick: Int = customOptions["musi_vibe_is_click"] as Int

        // Set the media view.
        nativeAdView.mediaView = nativeAdView.findViewById(R.id.ad_media)

        // Set the headline view.
        nativeAdView.headlineView = nativeAdView.findViewById(R.id.ad_headline)
        (nativeAdView.headlineView as TextView?)!!.text = nativeAd?.headline

        // With a null ad, setMediaContent receives null.
        if (nativeAdView.mediaView != null) {
            nativeAdView.mediaView!!.setMediaContent(nativeAd?.mediaContent)
        }

        // Set the body view.
        nativeAdView.bodyView = nativeAdView.findViewById(R.id.ad_body)
        if (nativeAdView.bodyView != null) {
            // INVISIBLE keeps the body's space in the layout. For example, a body of "" hides the
            // view and leaves its text as the layout set it.
            nativeAdView.bodyView!!.visibility =
                if ((nativeAd == null) || nativeAd.body.isNullOrEmpty()
                ) View.INVISIBLE else View.VISIBLE
            if ((nativeAd != null) && !nativeAd.body.isNullOrEmpty()) {
                (nativeAdView.bodyView as TextView?)!!.text = nativeAd.body
            }
        }

        // Set the cta view.
        nativeAdView.callToActionView = nativeAdView.findViewById(R.id.ad_call_to_action)
        if (nativeAdView.callToActionView != null) {
            // The call-to-action view must be a Button for the text cast below to succeed.
            nativeAdView.callToActionView!!.visibility =
                if ((nativeAd == null) || nativeAd.callToAction.isNullOrEmpty()
                ) View.INVISIBLE else View.VISIBLE

            if ((nativeAd != null) && !nativeAd.callToAction.isNullOrEmpty()) {
                (nativeAdView.callToActionView as Button?)!!.text = nativeAd.callToAction
            }
        }

        // Set the icon view.
        nativeAdView.iconView = nativeAdView.findViewById(R.id.ad_icon)
        if (nativeAdView.iconView != null) {
            // Unlike the text assets, a missing icon uses GONE, so its space collapses.
            if ((nativeAd?.icon) == null) {
                nativeAdView.iconView!!.visibility = View.GONE
            } else {
                (nativeAdView.iconView as ImageView?)!!.setImageDrawable(
                    nativeAd.icon!!.drawable
                )
                nativeAdView.iconView!!.visibility = View.VISIBLE
            }
        }

        // Set the price view.
        nativeAdView.priceView = nativeAdView.findViewById(R.id.ad_price)
        if (nativeAdView.priceView != null) {
            // Shown only when there is a price and the custom option is non-zero.
            nativeAdView.priceView!!.visibility =
                if ((nativeAd == null) || (nativeAd.price == null) || nativeAd.price!!.isEmpty() ||
                    (isClick == 0)
                )
                    View.INVISIBLE
                else
                    View.VISIBLE
            if ((nativeAd != null) && (nativeAd.price != null) && !nativeAd.price!!.isEmpty()) {
                (nativeAdView.priceView as TextView?)!!.text = nativeAd.price
            }
        }

        // Set the advertiser view.
        nativeAdView.advertiserView = nativeAdView.findViewById(R.id.ad_advertiser)
        if (nativeAdView.advertiserView != null) {
            // Shown only when the ad has an advertiser.
            nativeAdView.advertiserView!!.visibility =
                if ((nativeAd == null) || nativeAd.advertiser == null || nativeAd.advertiser!!.isEmpty()
                ) View.INVISIBLE else View.VISIBLE
            // Text is written only for a non-empty advertiser, matching the visibility test above.
            if ((nativeAd != null) && (nativeAd.advertiser != null) && !nativeAd.advertiser!!.isEmpty()) {
                (nativeAdView.advertiserView as TextView?)!!.text = nativeAd.advertiser
            }
        }

        // Attach the native ad to the populated view.
        if (nativeAd != null) {
            // This runs after every asset view is registered; a null ad leaves the filled layout
            // unattached.
            nativeAdView.setNativeAd(nativeAd)
        }
        return nativeAdView
    }
}
