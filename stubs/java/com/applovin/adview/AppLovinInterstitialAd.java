// Stand-in for the AppLovin SDK: ad services are not rebuilt here; no ad is ever ready.
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;

import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
    public static boolean isAdReadyToDisplay(Context context) {
        // Always false here, while AppLovin returns true once an ad has loaded.
        return false;
    }

    public static void show(Activity activity) {}

    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Activity activity) {
        return new AppLovinInterstitialAdDialog() {
            public void setAdDisplayListener(AppLovinAdDisplayListener listener) {}

            public void show() {}
        };
    }
}
