/*
 * Shows a house banner fetched from the configured server. A TimerEx drives onTimer, which posts
 * the language and package name to the PublicitatConnector endpoint and parses an "image|link|id"
 * reply. It then downloads the image and signals a ViewHandler with a message. refresh sizes the
 * view to the banner and installs a click listener that opens a package or URL; for packages it
 * also reports the click to the "click" endpoint on a background thread. Polling begins with
 * start, and the active flag gates both fetching and refreshing.
 */
package com.jalvotra.mypubli.jdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cat.lib.errors.ErrorEx;
import cat.lib.files.FileUtils;
import cat.lib.locale.LocaleUtils;
import cat.lib.tcpIP.HttpUtils;
import cat.lib.timers.TimerEx;
import cat.lib.timers.Timezable;
import cat.lib.utils.StreamUtils;
import cat.lib.utils.StringUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PubliView extends RelativeLayout implements Timezable {
  private final int DELAY=30000;
  
  private AppParams owner=null;
  private TimerEx  timer=null;
  private ViewHandler handler=null;
  /**
   * Set while a request is in progress, so an overlapping tick returns at once instead of starting
   * a second request.
   */
  private boolean working=false;
  private boolean active=false;
  private boolean initializated=false;
  /**
   * Stays true until the first request runs, which lets that request go out while the activity is
   * in the background.
   */
  private boolean firstTime=true;
  private String lang=null;
  private String bannerImage=null;
  private String bannerLink=null;
  private String bannerId=null;
  private Drawable banner=null;
   
  /**
   * A lang given here skips the locale lookup in onTimer. The other constructor leaves lang null,
   * so the device's default language is used.
   */
  public PubliView(AppParams owner,String lang) {
    super((Activity)owner.getActivity());
    this.owner=owner;
    this.lang=lang;
    handler=new ViewHandler(this);
    timer=new TimerEx();
  }
  public PubliView(AppParams owner) {
    super((Activity)owner.getActivity());
    this.owner=owner;
    handler=new ViewHandler(this);
    timer=new TimerEx();
  }
  
  @Override
  public void onTimer(TimerEx sender) {
    if (working) return;
    if (!active) return;
    // the first request is made even when the activity is in background
    if (!owner.getActivity().isInFront()) if (!firstTime) return; 
    
    working=true;
    firstTime=false;
    ErrorEx error=new ErrorEx();
    String requestUrl=FileUtils.concatFolder(owner.getServerUrl(),"PublicitatConnector");
    // Resolved once from the default locale and then kept. A later locale change has no effect
    // unless setLanguage is called.
    if (lang==null) lang=StringUtils.notNull(LocaleUtils.getISO1Language(Locale.getDefault()));
    String data=null;
    Map params=new HashMap();
    params.put("lang",lang);
    params.put("package",((Activity)owner.getActivity()).getApplicationContext().getPackageName());    
    // Sends the encoded parameters with the current session id and a 5*1000 = 5000 ms timeout.
    // Failures are checked through error below.
    HttpURLConnection urlConnection=HttpUtils.requestUrlConnection(requestUrl,1,HttpUtils.encodeParams(params),null,owner.getSessionId(),5*1000,error);
    String newSessionId=HttpUtils.getSessionId(urlConnection);
    // A session id returned by the server replaces the stored one, so later fetches and click
    // reports reuse it.
    if (!StringUtils.isEmpty(newSessionId)) owner.setSessionId(newSessionId);
    InputStream in=HttpUtils.getInputStream(urlConnection,requestUrl,error);
    if ((in!=null)&&(error.getError()==null)) data=StreamUtils.inputStreamToString(in,"utf-8",error);
    HttpUtils.disconnect(urlConnection,error);
    // Banner fields change only after a clean read; after a failed request the previous banner
    // stays.
    if ((data!=null)&&(error.getError()==null)) {
      // Field 0 is the image file name under thumbals/, field 1 is the click link and field 2 is
      // the id sent with clicks.
      bannerImage=StringUtils.getParam(data,'|',0);
      bannerLink =StringUtils.getParam(data,'|',1);
      bannerId   =StringUtils.getParam(data,'|',2);
      
      if (bannerImage!=null) {
        String urlImage=FileUtils.concatFolder(owner.getServerUrl(),"thumbals/"+bannerImage);
        // active is checked again because the view may have been removed during the request. Image
        // errors go to a throwaway ErrorEx.
        if (active) banner=owner.getHttpImage(urlImage,"image",new ErrorEx());  
      } else {
        banner=null;
      }
    }
   
    // The handler is messaged after every attempt, whether or not it succeeded.
    Message message=handler.obtainMessage();
    handler.sendMessage(message); 

    working=false;
  }
  
  public void setLanguage(String lang) {
    this.lang=lang;
  }
  
  /**
   * The timer starts only when its status is 0, so repeated calls do not restart it. The view
   * becomes active only if it already has a parent, so call this after adding it to a layout.
   */
  public void start() {
    if (timer.getStatus()==0) timer.start(this,10,DELAY);
    initializated=true;
    if (getParent()!=null) active=true;
  }
  
  /**
   * Detaches and deactivates the view but leaves the timer running; later ticks return at the
   * active check. free also stops the timer.
   */
  public void removeView() {
    active=false;
    ViewGroup vg=(ViewGroup)getParent();
    if (vg!=null) vg.removeView(this);
  }
  
  public void free() {
    active=false;
    timer.stop();
    ViewGroup vg=(ViewGroup)getParent();
    if (vg!=null) vg.removeView(this);
  }
  
  public void refresh() {
    if (active) {
      int width,height;  
      if (banner!=null) {
        DisplayMetrics metrics=getResources().getDisplayMetrics();
        width=metrics.widthPixels;
        height=metrics.heightPixels;
        if (width>height) width=height;
        // Height keeps a 320:50 ratio to the shorter screen side. On a 1080x1920 screen, width is
        // 1080 and height is (int)(50*1080/320.0) = 168.
        height=(int)(50.0*(width/320.0));
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(width,height);
        setLayoutParams(params);
        setBackgroundDrawable(banner);
      }
      if (bannerImage!=null) {
        setOnClickListener(new View.OnClickListener() {
          public void onClick(View arg0) {
            String url=bannerLink;
            String prefix=StringUtils.getParam(bannerLink,':',0);
            if (prefix.equalsIgnoreCase("package"))  {
              url=StringUtils.getParam(bannerLink,':',1);
              boolean newInstall=false;
              Intent intent=((Activity)owner.getActivity()).getPackageManager().getLaunchIntentForPackage(url);
              // With no launch intent the package is not installed yet, so the click counts as a
              // new install.
              if (intent==null) newInstall=true;
              if (StringUtils.isNotEmpty(bannerId)) bannerClick(bannerId,newInstall);
              owner.openPackage(url);
            } else if (prefix.equalsIgnoreCase("url")){
              url=StringUtils.getParam(bannerLink,':',1);
              if (!StringUtils.copy(url,0,5).equalsIgnoreCase("https")) url="https://"+url;
              owner.openUrl(url);
            } else if (prefix.equalsIgnoreCase("https")){
              owner.openUrl(url);
            } else {
              owner.openUrl("https://"+url);
            }
          }
        });   
      }
    }
  } 
  /**
   * Reports a click on bannerId, and whether the target package had no launch intent, on a new
   * thread so the caller never waits on the network. The reply body is read and ignored, and
   * errors stay in the local ErrorEx.
   */
  public void bannerClick(final String bannerId,final boolean newInstall) {
    new Thread(new Runnable() {
      public void run() {
        ErrorEx error=new ErrorEx();
        String requestUrl=FileUtils.concatFolder(owner.getServerUrl(),"click");
        Map params=new HashMap();
        params.put("id",bannerId);
        params.put("newInstall",newInstall);
        HttpURLConnection urlConnection=HttpUtils.requestUrlConnection(requestUrl,1,HttpUtils.encodeParams(params),null,owner.getSessionId(),5*1000,error);
        String newSessionId=HttpUtils.getSessionId(urlConnection);
        if (!StringUtils.isEmpty(newSessionId)) owner.setSessionId(newSessionId);
        InputStream in=HttpUtils.getInputStream(urlConnection,requestUrl,error);
        if ((in!=null)&&(error.getError()==null)) StreamUtils.inputStreamToString(in,"utf-8",error);
        HttpUtils.disconnect(urlConnection,error);
      }
    }).start();      
  } 
}
