/* Stand-in for the AdMob SDK (not served here): lets the app's ad code run; nothing is fetched or shown. */
package com.google.android.gms.ads;

import android.content.Context;

/** Counts as loaded once loadAd is called; show() only uses it up. */
public class InterstitialAd {
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }
}
