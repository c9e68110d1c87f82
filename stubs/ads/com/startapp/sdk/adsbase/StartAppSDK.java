/* Stand-in for the StartApp SDK (not served here): lets the app's ad code run; nothing is fetched or shown. */
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK {
    public static void init(Context context, String appId, boolean returnAds) {
    }

    public static void setTestAdsEnabled(boolean enabled) {
    }
}
