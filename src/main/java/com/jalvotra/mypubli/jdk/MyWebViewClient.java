/*
 * Routes links clicked in the interstitial page's web view. Each URL is split at its first colon
 * into a type and content, and the pair decides the action: close the activity, launch an app or
 * open its market page, or open a web address outside the app. When a page finishes loading, the
 * activity's progress indicator is hidden; a load error finishes the activity. All callbacks share
 * the one activity set through setActivity.
 */
package com.jalvotra.mypubli.jdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cat.lib.utils.StringUtils;

/**
 * Routes links clicked inside the interstitial page; setActivity must be called before any page
 * loads, since every callback dereferences activity.
 */
class MyWebViewClient extends WebViewClient {
	private InterstitialActivity activity=null;  

  public void openUrl(Activity owner, String name) {
    if ((owner!=null)&&(name!=null)) {
      if (!StringUtils.copy(name,0,4).equalsIgnoreCase("http")) name="https://"+name;
      Intent it=new Intent(Intent.ACTION_VIEW).setData(Uri.parse(name));
      owner.startActivity(it);
    } 
  } 

  /**
   * Starts the package's launch intent when self is true and one exists, marking it with
   * SELF_PROMOTION. Otherwise it opens the market details page for name. The owner is finished
   * afterwards. Returns true only for a null name, when nothing was started. If name is this app's
   * own package, self is forced false, so the market page opens rather than relaunching the app.
   */
  private boolean openPackage(Activity owner,String name, boolean self) {
    boolean bError=true;
    if (name!=null) {
      bError=false;
      String myselfName=owner.getApplicationContext().getPackageName();
      if (StringUtils.equals(myselfName,name,false)) self=false; 
      Intent intent=null;
      if (self) intent = owner.getPackageManager().getLaunchIntentForPackage(name); 
      if (intent==null) intent=new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id="+name+"&referrer=notyx")); 
      else intent.putExtra("SELF_PROMOTION","true");
      owner.startActivity(intent);  
      owner.finish();
    }
    return bError;
  }
 	
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
  	// A link has the form "type:content", e.g. "package:com.x.y", "action:close" or "url:host/path";
  	// any other link, such as "https://host:port/path", is a web address as it stands.
  	String type   =StringUtils.getParam(url,':',0);
    // Content is the text after the type and its colon, so "action:close" gives "close".
    String content=StringUtils.copy(url,type.length()+1,url.length());
    
    if (type.equalsIgnoreCase("action")) {
      if (content.equalsIgnoreCase("close")) 
        activity.finish();
    } else if (type.equalsIgnoreCase("package")) {
      openPackage(activity,content,true);
    } else {
      // A "url:" link opens only its content. Any other type, including "https", opens the whole
      // link unchanged. The interstitial is closed afterwards in both cases.
      openUrl(activity,type.equalsIgnoreCase("url")?content:url);
      activity.finish(); 
    }
    // Returning true stops the web view from loading any clicked link itself.
    return true;
  }
  @Override
  public void onPageFinished(final WebView view, final String url) {
   activity.hideProgress();
  }

  /**
   * Any load error closes the interstitial instead of showing an error page.
   */
  @Override
  public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
    activity.finish();
  }

  public void setActivity(InterstitialActivity activity) {
    this.activity=activity;
  };
}
