// Stand-in for the AppBrain SDK: ad services are not rebuilt here; no ad is ever filled.
package com.appbrain;

import android.content.Context;
import android.view.View;

/** The banner is an empty view. */
public class AppBrainBanner extends View {
    public AppBrainBanner(Context context) {
        super(context);
    }

    public void requestAd() {}
}
