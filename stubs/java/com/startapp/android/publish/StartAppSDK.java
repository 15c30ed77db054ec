package com.startapp.android.publish;

import android.app.Activity;

/** Stand-in for the StartApp SDK (ad services are not rebuilt here): no ad is ever filled. */
public class StartAppSDK {
    public static void init(Activity activity, String appId, boolean returnAds) {}
}
