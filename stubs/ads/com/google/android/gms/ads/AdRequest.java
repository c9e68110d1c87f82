/* Stand-in for the AdMob SDK (not served here): lets the app's ad code run; nothing is fetched or shown. */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
