/*
 * Wraps the Google Mobile Ads SDK behind AdsClass, offering a popup interstitial, a banner and a
 * rewarded video. initInterstitial must run first: it stores the params map that every listener
 * writes status text into, and it sets classLoaded, which initRewarded requires. Each rewarded
 * state change goes through setRewardedStatus to the host's onRewardedStatus. The popup and
 * rewarded ads request a new ad after each close.
 */
package com.jalvotra.mypubli.jdk.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import cat.lib.utils.StringUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.jalvotra.mypubli.jdk.AppParams;
import com.jalvotra.mypubli.jdk.PubliInterface;

import java.util.Map;

public class AdsAdmob implements AdsClass,RewardedVideoAdListener {
  private AppParams owner=null;
  private PubliInterface activity=null;
  private InterstitialAd popupAdmob=null;
  private String popupIdString=null;
  private String rewardedIdString=null;  
  private Map params=null;
  private boolean classLoaded=false; 
  private AdView admobView=null;
  private RewardedVideoAd rewardedAdmob=null;
  /**
   * Holds the last REWARDED_* code. It starts as CLOSED, one of the two states from which
   * reloadRewarded loads again.
   */
  private int rewardedStatus=PubliInterface.REWARDED_CLOSED;
  
  public AdsAdmob(PubliInterface activity,AppParams owner,String appId) {
    this.activity=activity;
    this.owner=owner;
		// The SDK is initialised with the app id once, at construction.
		MobileAds.initialize((Context)activity,appId);
  }  
  
  public boolean initInterstitial(String popupId,Map params) {
    this.popupIdString=popupId;
    this.params=params;
    classLoaded=classLoaded();
    // Loading starts only when the SDK class exists and a popup id is given. The return value
    // reports only whether the SDK class is present.
    if ((classLoaded)&&(StringUtils.isNotEmpty(popupId))) loadAds();
    return classLoaded;
  } 
  public boolean initRewarded(String rewardedId) {
    boolean res=false;
    this.rewardedIdString=rewardedId;
    // classLoaded stays false until initInterstitial has run, so calling this earlier returns
    // false.
    if ((StringUtils.isNotEmpty(rewardedId))&&(classLoaded)) {
      // The status moves from INITIALIZED to LOADING in loadRewardedVideoAd, then to READY or an
      // error code through the listener callbacks.
      setRewardedStatus(PubliInterface.REWARDED_INITIALIZED);
      rewardedAdmob=MobileAds.getRewardedVideoAdInstance((Context)activity);
      rewardedAdmob.setRewardedVideoAdListener(this);
      loadRewardedVideoAd();
      res=true;
    }
    return res;
  }  
 
  /**
   * Adds a smart banner to surface and loads it, recording each outcome in params under
   * AdmobBannerStatus. Returns false if the SDK throws an Error during the request. The view stays
   * in surface in that case.
   */
  public boolean initBanner(ViewGroup surface,String bannerId) {
     admobView=new AdView((Activity)activity);
     admobView.setAdUnitId(bannerId);
     admobView.setAdSize(AdSize.SMART_BANNER); 
     surface.addView(admobView);
     boolean res=false;
     try {
       AdRequest adRequest=new AdRequest.Builder().build();
       admobView.loadAd(adRequest);
       admobView.setAdListener(new AdListener() {
        @Override
        public void onAdLoaded() {
          params.put("AdmobBannerStatus","Loaded"); 
        }
        @Override
        public void onAdFailedToLoad(int errorCode) {
          params.put("AdmobBannerStatus","Failed ("+errorCode+": "+getAdmobErrorDescription(errorCode)+")"); 
        }
        @Override
        public void onAdOpened() {
          params.put("AdmobBannerStatus","Opened"); 
        }
        @Override
        public void onAdLeftApplication() {
          params.put("AdmobBannerStatus","Left application"); 
        }
        @Override
        public void onAdClosed() {
          params.put("AdmobBannerStatus","Closed"); 
        }
      });
      res=true;
    } catch (NoClassDefFoundError ndfe) {
      popupAdmob=null;
      params.put("AdmobBannerStatus","error (-99): NoClassDefFoundError"); 
    } catch (Error ndfe) {
      popupAdmob=null;
      params.put("AdmobBannerStatus","error (-99): Error"); 
    }
    return res;
  }  
  
  public void setLanguage(String lang) {
  }  
 
  /**
   * Probes for the InterstitialAd class by name, so a build without the SDK records "Not
   * available" in params. It must run after params is assigned, because the failure path writes to
   * it.
   */
  private boolean classLoaded() {
    boolean classLoaded=false;
    try {
      Class.forName("com.google.android.gms.ads.InterstitialAd");
      classLoaded=true;
    } catch (ClassNotFoundException ex) {
    // class not found 
      params.put("AdmobClass","Not available"); 
    }
    return classLoaded;
  }
  private void loadRewardedVideoAd() {
		setRewardedStatus(PubliInterface.REWARDED_LOADING);
    rewardedAdmob.loadAd(rewardedIdString, new AdRequest.Builder().build());
  }
  /**
   * The listener is attached before the first load. On close it notifies the host with
   * POPUP_COMPLITED and requests the next ad, so one can be ready for the next showPopup.
   */
  private void loadAds() {
    params.put("AdmobPopupStatus","loading..."); 
    popupAdmob=new InterstitialAd((Activity)activity);
    popupAdmob.setAdUnitId(popupIdString);
    popupAdmob.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded() {
        params.put("AdmobPopupStatus","loaded");
      }		
      @Override
	  public void onAdFailedToLoad(int errorCode) {
        params.put("AdmobPopupStatus","error ("+errorCode+": "+getAdmobErrorDescription(errorCode)+")"); 
	  }
      @Override
	  public void onAdClosed() {
		activity.onHandle(null,"POPUP_COMPLITED",null);
        params.put("AdmobPopupStatus","loading..."); 
		popupAdmob.loadAd(new AdRequest.Builder().build());
	  }
	});	
		// Any Error from the first load clears the popup and classLoaded. This also makes a later
		// initRewarded return false.
		try {
    popupAdmob.loadAd(new AdRequest.Builder().build());
		} catch (NoClassDefFoundError ndfe) {
		    popupAdmob=null;
				params.put("AdmobPopupStatus","error (-99): NoClassDefFoundError (SimpleArrayMap)"); 
				classLoaded=false;
		} catch (Error ndfe) {
		    popupAdmob=null;
				params.put("AdmobPopupStatus","error (-99): NoClassDefFoundError (SimpleArrayMap)"); 
				classLoaded=false;
		}
  }
  
	public void onRewarded(RewardItem reward) {
		activity.onRewardedVideo(reward.getAmount());
	}
	public void onRewardedVideoAdLeftApplication() {}
	/**
	 * Closing always starts a new load, so a fresh rewarded ad is requested after each one.
	 */
	public void onRewardedVideoAdClosed() {
		setRewardedStatus(PubliInterface.REWARDED_CLOSED);
    loadRewardedVideoAd();
	}
	public void onRewardedVideoAdFailedToLoad(int errorCode) {
	    // No fill maps to FILL_RATE_ERROR and all other codes map to ERROR. reloadRewarded retries
	    // only from ERROR or CLOSED, so a no-fill state is not retried there.
	    if (errorCode==AdRequest.ERROR_CODE_NO_FILL) setRewardedStatus(PubliInterface.REWARDED_FILL_RATE_ERROR);
	    else setRewardedStatus(PubliInterface.REWARDED_ERROR);
	}
	public void onRewardedVideoAdLoaded() {
		setRewardedStatus(PubliInterface.REWARDED_READY);
	}
	public void onRewardedVideoAdOpened() {}
	public void onRewardedVideoStarted() {}
    
  public boolean popupReady() {
    return ((popupAdmob!=null)&&(popupAdmob.isLoaded()));
  }
  /**
   * No separate interstitial is offered: this always reports false, and showInterstitial only
   * fires the completion event when asked.
   */
  public boolean interstitialReady() {
    return false;
  }
  public boolean rewardedReady() {
		return ((rewardedAdmob!=null)&&(rewardedAdmob.isLoaded()));
  }
    
  public void showPopup() {
    if (popupReady()) popupAdmob.show();
  }  
  public void showInterstitial(boolean compliteEvent) {
    if (compliteEvent) activity.onHandle(null,"INTERTITIAL_COMPLITED",null);
  }
  public void reloadRewarded() {
    if ((rewardedStatus==PubliInterface.REWARDED_CLOSED)||(rewardedStatus==PubliInterface.REWARDED_ERROR)) loadRewardedVideoAd();
  }
	/**
	 * With no ad loaded, the host receives the current status code instead, such as LOADING or
	 * FILL_RATE_ERROR.
	 */
	public void showRewarded() {
		if (rewardedReady()) rewardedAdmob.show();
    else activity.onRewardedStatus(rewardedStatus);
	}
  
  /**
   * Turns the SDK's AdRequest error codes into labels for the params status text. Any other code
   * gives "UNKNOW_ERROR".
   */
  private String getAdmobErrorDescription(int status) {
    return status==AdRequest.ERROR_CODE_INTERNAL_ERROR?"INTERNAL_ERROR":(
           status==AdRequest.ERROR_CODE_INVALID_REQUEST?"INVALID_REQUEST":(
           status==AdRequest.ERROR_CODE_NETWORK_ERROR?"NETWORK_ERROR":(
           status==AdRequest.ERROR_CODE_NO_FILL?"NO_FILL":"UNKNOW_ERROR"
    )));    
  }
  
  /**
   * Each change is stored and also pushed to the host at once.
   */
  public void setRewardedStatus(int status) {
    rewardedStatus=status;
    activity.onRewardedStatus(status);    
  }
  public int getRewardedStatus() {
    return rewardedStatus;
  }
  public String getRewardedId() {
    return rewardedIdString;
  } 

  public String getNetworkName() {
    return "Admob";
  }
  
  /**
   * Releases the banner and the rewarded ad when they were created. The popup has no release call
   * here.
   */
  public void destroy() {
    if (admobView!=null) admobView.destroy();
		if (rewardedAdmob!=null) rewardedAdmob.destroy((Context)activity);
  } 
}
