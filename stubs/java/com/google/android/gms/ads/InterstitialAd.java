// Stand-in for the Google Mobile Ads SDK: ad services are not rebuilt here; no ad is ever filled.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener = null;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.noFill(() -> { if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL); });
    }

    public boolean isLoaded() {
        // Always false here, while the real SDK returns true once an ad has loaded.
        return false;
    }

    public void show() {}
}
