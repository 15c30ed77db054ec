/*
 * Adapts the AppBrain SDK to AdsClass. Both popups and interstitials show AppBrain's interstitial
 * once the SDK class is found and initialised, and a banner can be added to any layout. Rewarded
 * video is not offered: initRewarded and rewardedReady return false, and showRewarded and
 * reloadRewarded do nothing. initInterstitial must run first, since it records params and sets the
 * classLoaded flag the ready checks return.
 */
package com.jalvotra.mypubli.jdk.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.appbrain.AppBrain;
import com.appbrain.AppBrainBanner;
import com.jalvotra.mypubli.jdk.AppParams;
import com.jalvotra.mypubli.jdk.PubliInterface;

import java.util.Map;

public class AdsAppBrain implements AdsClass {
  private AppParams owner=null;
  private PubliInterface activity=null;
  private String popupIdString=null;
  private String rewardedIdString=null;  
  private Map params=null;
  private boolean classLoaded=false; 
  private AppBrainBanner appBrainView;
  private int rewardedStatus=PubliInterface.REWARDED_CLOSED;
  
  public AdsAppBrain(PubliInterface activity,AppParams owner,String appId) {
    this.activity=activity;
    this.owner=owner;
  }  
  
  public boolean initInterstitial(String popupId,Map params) {
    this.popupIdString=popupId;
    this.params=params;
    classLoaded=classLoaded();
    // The SDK is initialised only when its class is present; otherwise both ready checks stay
    // false.
    if (classLoaded) AppBrain.initApp((Activity)activity);
    return classLoaded;
  } 

  public boolean initRewarded(String rewardedId) {
    this.rewardedIdString=rewardedId;
    return false;
  } 
 
  /**
   * Always returns true once the request is issued. The banner's load outcome is not tracked.
   */
  public boolean initBanner(ViewGroup surface,String bannerId) {
    appBrainView=new AppBrainBanner((Activity)activity);
    surface.addView(appBrainView);
    appBrainView.requestAd();    
    return true;
  }
  
  public void setLanguage(String lang) {
  }  
  
  public void showPopup() {
    if (popupReady()) AppBrain.getAds().showInterstitial((Context)activity);
  }  
  public void showInterstitial(boolean compliteEvent) {
    if (interstitialReady()) AppBrain.getAds().showInterstitial((Context)activity);
    // The completion event fires whether or not an ad was shown.
    if (compliteEvent) activity.onHandle(null,"INTERTITIAL_COMPLITED",null);
  }
  
  public void reloadRewarded() {
  }
  
  public void showRewarded() {
  }
  
  /**
   * Ready only means the SDK class was found; no per-ad load state is tracked.
   */
  public boolean popupReady() {
    return classLoaded;
  }
  
  public boolean interstitialReady() {
    return classLoaded;
  }
  
  public boolean rewardedReady() {
    return false;
  }
  
  /**
   * Only stores the code; the host is not notified.
   */
  public void setRewardedStatus(int status) {
    rewardedStatus=status;
  }
  
  public int getRewardedStatus() {
    return rewardedStatus;
  }
  
  public String getRewardedId() {
    return rewardedIdString;
  }

  public String getNetworkName() {
    return "AdBrain";
  }
  
  /**
   * Probes for the AppBrain class by name. On failure it writes AppBrainClass "Not available" to
   * params, so params must already be assigned.
   */
  private boolean classLoaded() {
    boolean classLoaded=false;
    try {
      Class.forName("com.appbrain.AppBrain");
      classLoaded=true;
    } catch (ClassNotFoundException ex) {
    // class not found 
      params.put("AppBrainClass","Not available"); 
    }
    return classLoaded;
  }
    
  public void destroy() {
  } 
}
