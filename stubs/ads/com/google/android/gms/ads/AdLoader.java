/* Stand-in for the AdMob SDK (not served here): lets the app's ad code run; nothing is fetched or shown. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/** loadAds hands the listener the requested number of placeholder native ads, one after another. */
public class AdLoader {
    private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener;
    private boolean loading;

    public boolean isLoading() {
        return loading;
    }

    public void loadAds(AdRequest request, int count) {
        for (int i = 1; i <= count; i++) {
            loading = i < count;
            listener.onUnifiedNativeAdLoaded(new UnifiedNativeAd("Sponsored " + i));
        }
    }

    public static class Builder {
        private final AdLoader adLoader = new AdLoader();

        public Builder(Context context, String adUnitId) {
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            adLoader.listener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            return this;
        }

        public AdLoader build() {
            return adLoader;
        }
    }
}
