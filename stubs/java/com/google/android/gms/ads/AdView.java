// Stand-in for the Google Mobile Ads SDK: ad services are not rebuilt here; no ad is ever filled.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** The banner is an empty view. */
public class AdView extends View {
    private AdListener listener = null;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignored here, while the real SDK's loadAd throws an IllegalStateException when no ad unit id
     * is set.
     */
    public void setAdUnitId(String adUnitId) {}

    public void setAdSize(AdSize adSize) {}

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.noFill(() -> { if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL); });
    }

    public void destroy() {}
}
