/*
 * Contract shared by the ad network adapters: set-up per ad kind (interstitial, rewarded, banner),
 * show calls each paired with a ready check, a stored rewarded status and id, the network's name
 * and a destroy hook.
 */
package com.jalvotra.mypubli.jdk.ads;

import android.view.ViewGroup;

import java.util.Map;

public interface AdsClass {
    boolean     initInterstitial(String key, Map params);
    boolean     initRewarded(String key);
    boolean     initBanner(ViewGroup container, String key);

    void        setLanguage(String lang);
    void        showPopup();
    void        showInterstitial(boolean handleOnComplited);
    void        reloadRewarded();
    void        showRewarded();
    boolean     popupReady();
    boolean     interstitialReady();
    boolean     rewardedReady();
    void        setRewardedStatus(int status);
    int         getRewardedStatus();
    String      getRewardedId();
    String      getNetworkName();
    void        destroy();
}
