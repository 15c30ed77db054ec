// Stand-in for the StartApp SDK: ad services are not rebuilt here; no ad is ever filled.
package com.startapp.android.publish;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Every load is answered later, on the main thread, as failed. */
public class StartAppAd extends Ad {
    public StartAppAd(Context context) {}

    public void loadAd(final AdEventListener listener) {
        // Always fails here, while StartApp fetches an ad over the network.
        new Handler(Looper.getMainLooper()).post(() -> listener.onFailedToReceiveAd(this));
    }

    public void showAd() {}

    public void onBackPressed() {}
}
