// Stand-in for the AppLovin SDK: ad services are not rebuilt here; no ad is ever ready.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    public static void initializeSdk(Context context) {}

    public static AppLovinSdk getInstance(Context context) {
        return new AppLovinSdk();
    }
}
