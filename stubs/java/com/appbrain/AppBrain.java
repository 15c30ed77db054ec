// Stand-in for the AppBrain SDK: ad services are not rebuilt here; no ad is ever filled.
package com.appbrain;

import android.content.Context;

public class AppBrain {
    public static void initApp(Context context) {}

    public static Ads getAds() {
        return new Ads();
    }

    public static class Ads {
        /** Shows nothing: there is no ad to show. */
        public boolean showInterstitial(Context context) {
            // Always false here, while AppBrain returns true when it shows one.
            return false;
        }
    }
}
