/* Stand-in for the StartApp SDK (not served here): lets the app's ad code run; nothing is fetched or shown. */
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppAd {
    public static void disableSplash() {
    }

    public static void showAd(Context context) {
    }
}
