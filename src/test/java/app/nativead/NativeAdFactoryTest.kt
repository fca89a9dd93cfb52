/*
 * Checks the native-ad factories that MainActivity registers on GoogleMobileAdsPlugin, by asking
 * the plugin for views by factory id with a musi_vibe_is_click option. The detailed id also fills
 * price and advertiser, while the simple one registers no price view. Empty or null assets, a null
 * ad and isClick 0 leave their views hidden.
 */
package app.nativead

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.nativead.MediaContent
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.ixvotix.musi_vibe.MainActivity
import com.ixvotix.musi_vibe.R
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin
import nativead.FlutterEngineHolder
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NativeAdFactoryTest {
    private val icon = NativeAd.Image(ColorDrawable(0xFF2196F3.toInt()))
    private val media = MediaContent()
    private val fullAd = NativeAd("Headline", "Body", "Install", icon, "$1", "Advertiser", media)
    /**
     * An empty body, an empty call to action and a null icon exercise the hiding rules.
     */
    private val sparseAd = NativeAd("Headline", "", "", null, "$1", "Advertiser", media)

    /**
     * Lazy, so each test instance sets up its activity once, on its first request.
     */
    private val plugin by lazy {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // An id with no registered factory makes loadNativeAd fail with a NullPointerException.
        FlutterEngineHolder.getEngine()!!.plugins.get(GoogleMobileAdsPlugin::class.java) as GoogleMobileAdsPlugin
    }

    private fun request(factoryId: String, ad: NativeAd?, isClick: Int = 1): NativeAdView =
        plugin.loadNativeAd(factoryId, ad, mutableMapOf<String, Any>("musi_vibe_is_click" to isClick))

    private fun NativeAdView.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    private fun NativeAdView.visibility(id: Int) = findViewById<View>(id)!!.visibility

    private fun assertFilled(view: NativeAdView) {
        // assertSame: the view must be bound to this very ad object, not an equal one.
        assertSame(fullAd, view.getNativeAd())
        assertEquals("Headline", view.text(R.id.ad_headline))
        assertEquals("Body", view.text(R.id.ad_body))
        assertEquals("Install", view.text(R.id.ad_call_to_action))
        assertSame(icon.drawable, view.findViewById<ImageView>(R.id.ad_icon)!!.drawable)
        assertSame(media, view.mediaView!!.getMediaContent())
    }

    @Test
    fun detailedFactoryFillsDetailedNativeAd() {
        val view = request("musi_vibe_full_native_id", fullAd)
        assertFilled(view)
        assertEquals("Advertiser", view.text(R.id.ad_advertiser))
        assertEquals(View.VISIBLE, view.visibility(R.id.ad_price))
        assertEquals("$1", view.text(R.id.ad_price))
        // The price view must also be the one registered on NativeAdView, not merely shown.
        assertSame(view.findViewById<View>(R.id.ad_price), view.priceView)
    }

    @Test
    fun simpleFactoryFillsSimpleNativeAd() {
        val view = request("musi_vibe_bnat_meda_native_id", fullAd)
        assertFilled(view)
        assertNull(view.priceView)
    }

    @Test
    fun missingAssetsAreHidden() {
        // isClick 0 hides the price even though the ad has one.
        assertEquals(View.INVISIBLE, request("musi_vibe_full_native_id", fullAd, isClick = 0).visibility(R.id.ad_price))
        val sparse = request("musi_vibe_full_native_id", sparseAd)
        assertEquals(View.INVISIBLE, sparse.visibility(R.id.ad_body))
        assertEquals(View.INVISIBLE, sparse.visibility(R.id.ad_call_to_action))
        // A missing icon is GONE and takes no space, while missing text stays INVISIBLE and keeps
        // its room.
        assertEquals(View.GONE, sparse.visibility(R.id.ad_icon))
        // A null ad still yields a view, with nothing bound to it.
        val unbound = request("musi_vibe_bnat_meda_native_id", null)
        assertNull(unbound.getNativeAd())
        assertEquals(View.INVISIBLE, unbound.visibility(R.id.ad_body))
        assertEquals(View.GONE, unbound.visibility(R.id.ad_icon))
    }
}
