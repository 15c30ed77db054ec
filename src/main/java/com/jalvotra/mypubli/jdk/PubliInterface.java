/*
 * Declares the callbacks a host implements to receive ad events and rewarded-video status,
 * together with the REWARDED_* codes those callbacks carry. The ad classes cast their
 * PubliInterface to Context or Activity, so implementations need to be activities.
 */
package com.jalvotra.mypubli.jdk;

public interface PubliInterface  {
  public static final int REWARDED_READY    = 0;
  public static final int REWARDED_INITIALIZED=1;  
  public static final int REWARDED_LOADING  = 2; 
  public static final int REWARDED_ERROR    = 3; 
  public static final int REWARDED_FILL_RATE_ERROR = 4; 
  public static final int REWARDED_CLOSED   = 5;
  public static final int REWARDED_NO_NETWORKS_READY = 6;
   
  /**
   * Indexed by the REWARDED_* codes, one entry for each of the seven codes.
   */
  public static final String[] REWARDED_STATUS={
    "READY",
    "INITIALIZED",  
    "LOADING",
    "LOAD_ERROR",
    "FILL_RATE_ERROR",
    "CLOSED",
    "NO_NETWORKS_DEFINED"    
  }; 


  /**
   * The ad classes call this with a null owner and null data, and a type such as "POPUP_COMPLITED"
   * or "INTERTITIAL_COMPLITED".
   */
  public void onHandle(AppParams owner, final String type,final String data);  
 
  public void onPopupError(int error);
  
  /**
   * result is one of the REWARDED_* codes, and REWARDED_STATUS[result] is its label.
   */
  public void onRewardedStatus(int result);
  
  public void onRewardedVideo(int amount);
  
  public boolean isInFront();
  
  public boolean upgradeAvailable();
  
  public boolean promoteApp(String packageName);
  
  public boolean needUpgrade();
    
  public boolean newPackage(String packageName);
}
