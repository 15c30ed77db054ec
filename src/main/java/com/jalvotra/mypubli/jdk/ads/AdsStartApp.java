/*
 * Adapter from AdsClass to the StartApp SDK. initInterstitial starts the SDK with the given key,
 * creates one StartAppAd and begins loading it, and the load callbacks set adsReady, which both
 * ready checks need. Each show call plays the loaded ad and at once starts loading the next one,
 * so readiness drops until that load succeeds. Banners are placed at the bottom centre of the
 * container, and rewarded ads are not supported.
 */
package com.jalvotra.mypubli.jdk.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalvotra.mypubli.jdk.AppParams;
import com.jalvotra.mypubli.jdk.PubliInterface;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;

import java.util.Map;

public class AdsStartApp implements AdsClass {

    private AppParams           owner=null;
    private PubliInterface      activity=null;

    private String              startAppIdStr=null;
    private String              rewardedIdString=null;
    private Map                 params=null;

    private StartAppAd          popupStartApp=null;
    /**
     * True only between a successful load callback and the next call to loadStartAppAd; it gates
     * both show paths.
     */
    private boolean             adsReady =false;
    private boolean             classLoaded=false;
    private int                 rewardedStatus=PubliInterface.REWARDED_CLOSED;


    public  AdsStartApp(PubliInterface listener, AppParams param, String appId) {
        activity=listener;
        owner=param;
    }

    @Override
    public boolean initInterstitial(String key, Map params2) {
        startAppIdStr=key;
        params=params2;
        // params is set before the class check because classLoaded() writes into it when the SDK
        // is missing; readiness is cleared so that a repeated init starts from not ready.
        classLoaded=classLoaded();
        adsReady =false;
        if(classLoaded) {
            StartAppSDK.init((Activity) activity, key, true);
            popupStartApp = new StartAppAd((Activity) activity);
            loadStartAppAd(popupStartApp);
        }
        return classLoaded;
    }

    @Override
    public boolean initRewarded(String key) {
        rewardedIdString=key;
        return false;
    }

    /**
     * The layout rules take effect only when container is a RelativeLayout; this path neither
     * checks the SDK class nor needs initInterstitial.
     */
    @Override
    public boolean initBanner(ViewGroup container, String key) {
        Banner banner = new Banner((Context)activity);
        RelativeLayout.LayoutParams bannerParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.addView(banner,bannerParameters);
        return true;
    }

    @Override
    public void setLanguage(String lang) {

    }

    @Override
    public void showPopup() {
        if(popupReady()) {
            popupStartApp.showAd();
            // Reloading straight after showing sets adsReady to false, so a second call before the
            // new ad arrives shows nothing.
            loadStartAppAd(popupStartApp);
        }
    }

    @Override
    public void showInterstitial(boolean handleOnComplited) {
        if(interstitialReady()) {
            // For interstitials the ad is triggered through onBackPressed; as in showPopup, a fresh
            // load follows.
            popupStartApp.onBackPressed();
            loadStartAppAd(popupStartApp);
        }
        // The completion event is sent at once in every case, whether an ad was shown or not,
        // rather than when the ad closes.
        if(handleOnComplited) activity.onHandle(null, "INTERTITIAL_COMPLITED",null);
    }

    @Override
    public void reloadRewarded() {

    }

    @Override
    public void showRewarded() {

    }

    @Override
    public boolean popupReady() {
        // The null check covers calls made before initInterstitial, or after it found the SDK
        // class missing.
        return (popupStartApp!=null)&& adsReady;
    }

    @Override
    public boolean interstitialReady() {
        return (popupStartApp!=null)&& adsReady;
    }

    @Override
    public void setRewardedStatus(int status) {
        rewardedStatus = status;
    }

    @Override
    public int getRewardedStatus() {
        return rewardedStatus;
    }

    @Override
    public boolean rewardedReady() {
        return false;
    }

    private void loadStartAppAd(StartAppAd ad) {
        // Cleared before the request so the ad counts as ready only after onReceiveAd; a failed
        // load leaves it false until the next load.
        adsReady =false;
        ad.loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(Ad receivedAd) {
                adsReady =true;
            }

            @Override
            public void onFailedToReceiveAd(Ad failedAd) {
                adsReady =false;
            }
        });
    }

    @Override
    public String getRewardedId() {
        return rewardedIdString;
    }

    @Override
    public String getNetworkName() {
        return "StartApp";
    }

    private boolean classLoaded() {
        boolean res=true;
        try {
            Class.forName("com.startapp.android.publish.StartAppSDK");
        } catch (ClassNotFoundException ex) {
            res=false;
            params.put("StartAppClass","Not available");
        }
        return res;
    }

    @Override
    public void destroy() {

    }
}
