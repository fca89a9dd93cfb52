// Stand-in for the google_mobile_ads Flutter plugin, which no registry here serves: it keeps the
// native-ad factories registered on its engine and has them make the views of the ads Dart asks for.
package io.flutter.plugins.googlemobileads;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import java.util.HashMap;
import java.util.Map;

public class GoogleMobileAdsPlugin implements FlutterPlugin {
  public interface NativeAdFactory {
    NativeAdView createNativeAd(NativeAd nativeAd, Map<String, Object> customOptions);
  }

  private final Map<String, NativeAdFactory> nativeAdFactories = new HashMap<>();

  /** Keeps the factory under its id on the engine's plugin; false when the plugin was not added. */
  public static boolean registerNativeAdFactory(
      FlutterEngine engine, String factoryId, NativeAdFactory factory) {
    GoogleMobileAdsPlugin plugin =
        (GoogleMobileAdsPlugin) engine.getPlugins().get(GoogleMobileAdsPlugin.class);
    if (plugin == null) {
      return false;
    }
    plugin.nativeAdFactories.put(factoryId, factory);
    return true;
  }

  /** Dart's request for a native ad: the loaded ad goes to the factory registered under factoryId. */
  public NativeAdView loadNativeAd(String factoryId, NativeAd nativeAd, Map<String, Object> customOptions) {
    return nativeAdFactories.get(factoryId).createNativeAd(nativeAd, customOptions);
  }
}
