/*
 * Adapter from AdsClass to the library's own ads. Popups and interstitials start
 * InterstitialActivity with the app language, the server URL and TYPE 1, and the banner is a
 * PubliView added to the given container. No SDK check is needed, so both ready checks are true
 * after initInterstitial; rewarded ads are not supported. The listener is cast to Activity to
 * start screens, so it must be one.
 */
package com.jalvotra.mypubli.jdk.ads;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.jalvotra.mypubli.jdk.AppParams;
import com.jalvotra.mypubli.jdk.InterstitialActivity;
import com.jalvotra.mypubli.jdk.PubliInterface;
import com.jalvotra.mypubli.jdk.PubliView;

import java.util.Map;

public class AdsMyPubli implements AdsClass {

    private AppParams           owner=null;
    private PubliInterface      activity=null;

    private String              popupId=null;
    private String              rewardedIdString=null;
    private Map                 params=null;

    private boolean             classLoaded=false;
    private PubliView           myPubliView=null;
    private int                 rewardedStatus=PubliInterface.REWARDED_CLOSED;


    public  AdsMyPubli(PubliInterface listener, AppParams param, String appId) {
        activity=listener;
        owner=param;
    }

    @Override
    public boolean initInterstitial(String key, Map params2) {
        popupId=key;
        params=params2;
        // classLoaded() always returns true, so this call only records the key and params and
        // turns the ready checks on; before it, they are false and show calls do nothing.
        classLoaded=classLoaded();
        return classLoaded;
    }

    @Override
    public boolean initRewarded(String key) {
        rewardedIdString=key;
        return false;
    }

    @Override
    public boolean initBanner(ViewGroup container, String key) {
        // Independent of initInterstitial. The key argument is passed to the view as its language,
        // and the view is started after it joins the container.
        myPubliView = new PubliView(owner);
        myPubliView.setLanguage(key);
        container.addView(myPubliView);
        myPubliView.start();
        return true;
    }

    @Override
    public void setLanguage(String lang) {
        // Has an effect only once initBanner has created the view.
        if(myPubliView!=null) myPubliView.setLanguage(lang);
    }

    @Override
    public void showPopup() {
        if(popupReady()) {
            Intent intent=new Intent((Activity)activity,InterstitialActivity.class);
            intent.putExtra("LANG",owner.getAppLanguage());
            intent.putExtra("SERVER",owner.getServerUrl());
            intent.putExtra("TYPE",1);
            ((Activity)activity).startActivity(intent);
        }
    }

    @Override
    public void showInterstitial(boolean handleOnComplited) {
        if(interstitialReady()) {
            Intent intent=new Intent((Activity)activity,InterstitialActivity.class);
            intent.putExtra("LANG",owner.getAppLanguage());
            intent.putExtra("SERVER",owner.getServerUrl());
            intent.putExtra("TYPE",1);
            ((Activity)activity).startActivity(intent);
        }
        // Completion is reported right after the screen is started rather than when it closes, and
        // it is reported even when nothing was shown.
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
        return classLoaded;
    }

    @Override
    public boolean interstitialReady() {
        return classLoaded;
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
        return "MyPubli";
    }

    private boolean classLoaded() { return true; }

    @Override
    public void destroy() {
        // Frees the banner view when one was created; without a banner this does nothing.
        if(myPubliView!=null) myPubliView.free();
    }
}
