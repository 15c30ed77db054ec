/*
 * Adapter from the AdsClass contract to the AppLovin SDK, covering interstitials only: rewarded
 * and banner set-up return false, and their show calls do nothing. initInterstitial must run
 * first, because it checks that the SDK class is present and starts the SDK; both ready checks
 * stay false until it finds the class. The listener is cast to Activity for every SDK call, so it
 * must be one.
 */
package com.jalvotra.mypubli.jdk.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;
import com.jalvotra.mypubli.jdk.AppParams;
import com.jalvotra.mypubli.jdk.PubliInterface;

import java.util.Map;

public class AdsAppLovin implements AdsClass {

    private AppParams           owner=null;
    private PubliInterface      activity=null;

    private String              popupIdString=null;
    private String              rewardedIdString=null;
    private Map                 params=null;

    private boolean             classLoaded=false;
    /**
     * Starts as closed and is only stored and returned; this class never changes it except through
     * setRewardedStatus.
     */
    private int                 rewardedStatus=PubliInterface.REWARDED_CLOSED;


    public  AdsAppLovin(PubliInterface listener, AppParams param, String appId) {
        activity=listener;
        owner=param;
    }

    /**
     * params is stored before the class check because classLoaded() writes a note into it when the
     * SDK is missing; a null map would then throw.
     */
    @Override
    public boolean initInterstitial(String key, Map params2) {
        popupIdString=key;
        params=params2;
        classLoaded=classLoaded();
        if(classLoaded) {
            AppLovinSdk.initializeSdk((Activity) activity);
        }
        return classLoaded;
    }

    @Override
    public boolean initRewarded(String key) {
        rewardedIdString=key;
        return false;
    }

    @Override
    public boolean initBanner(ViewGroup container, String key) {
        return false;
    }

    @Override
    public void setLanguage(String lang) {

    }

    @Override
    public void showPopup() {
        // Unlike showInterstitial, this shows through the static call with no display listener, so
        // no completion event is sent.
        if(popupReady()) {
            AppLovinInterstitialAd.show((Activity)activity);
        }
    }

    @Override
    public void showInterstitial(final boolean handleOnComplited) {
        if(interstitialReady()) {
            // The ad is shown through the dialog that carries the listener, so the completion
            // event comes when it is hidden.
            AppLovinSdk sdk = AppLovinSdk.getInstance((Activity)activity);
            AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(sdk,(Activity)activity);
            interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {
                }
                @Override
                public void adHidden(AppLovinAd appLovinAd) {
                    if(handleOnComplited) activity.onHandle(null,"INTERTITIAL_COMPLITED",null);
                }
            });
            interstitialAd.show();
        } else {
            // When nothing is ready, the completion event is sent at once, so a caller waiting on
            // it still proceeds.
            if(handleOnComplited) activity.onHandle(null,"INTERTITIAL_COMPLITED",null);
        }
    }

    @Override
    public void reloadRewarded() {
    }

    @Override
    public void showRewarded() {

    }

    @Override
    public boolean popupReady() {
        // The && stops the SDK from being queried when its class was not found.
        return classLoaded&&AppLovinInterstitialAd.isAdReadyToDisplay((Activity)activity);
    }

    @Override
    public boolean interstitialReady() {
        return classLoaded&&AppLovinInterstitialAd.isAdReadyToDisplay((Activity)activity);
    }

    @Override
    public boolean rewardedReady() {
        return false;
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
    public String getRewardedId() {
        return rewardedIdString;
    }

    @Override
    public String getNetworkName() {
        return "AppLovin";
    }

    private boolean classLoaded() {
        boolean res=true;
        try {
            // Loading the class by name tests whether the SDK is in the build without calling its
            // code; when the class is missing, the result is false and params gets AppLovinClass
            // set to Not available.
            Class.forName("com.applovin.sdk.AppLovinSdk");
        } catch (ClassNotFoundException ex) {
            res=false;
            params.put("AppLovinClass","Not available");
        }
        return res;
    }

    @Override
    public void destroy() {

    }
}
