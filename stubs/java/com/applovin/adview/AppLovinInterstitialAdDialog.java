// Stand-in for the AppLovin SDK: ad services are not rebuilt here; no ad is ever ready.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAdDisplayListener;

public interface AppLovinInterstitialAdDialog {
    void setAdDisplayListener(AppLovinAdDisplayListener listener);

    void show();
}
