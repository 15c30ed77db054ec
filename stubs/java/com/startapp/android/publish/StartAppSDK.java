// Stand-in for the StartApp SDK: ad services are not rebuilt here; no ad is ever filled.
package com.startapp.android.publish;

import android.app.Activity;

public class StartAppSDK {
    public static void init(Activity activity, String appId, boolean returnAds) {}
}
