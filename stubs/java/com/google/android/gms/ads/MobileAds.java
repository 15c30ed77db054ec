// Stand-in for the Google Mobile Ads SDK: ad services are not rebuilt here; no ad is ever filled.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Rewarded ads never load: loadAd always reports ERROR_CODE_NO_FILL, where the Google SDK requests
 * a real ad.
 */
public class MobileAds {
    public static void initialize(Context context, String appId) {}

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd() {
            private RewardedVideoAdListener listener = null;

            public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
                this.listener = listener;
            }

            public void loadAd(String adUnitId, AdRequest request) {
                AdRequest.noFill(() -> { if (listener != null) listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL); });
            }

            public boolean isLoaded() {
                return false;
            }

            public void show() {}

            public void destroy(Context context) {}
        };
    }
}
