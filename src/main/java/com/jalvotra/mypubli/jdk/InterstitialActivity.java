/*
 * Shows a full-screen ad page that the ad server supplies. onCreate reads SERVER, TYPE, LANG and
 * PACKAGE from the launching intent and loads the server's interstitial URL with them as query
 * parameters in a WebView. A spinner is stacked over that WebView. MyWebViewClient gets this
 * activity so that it can call hideProgress once the page is ready.
 */
package com.jalvotra.mypubli.jdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cat.lib.files.FileUtils;
import cat.lib.tcpIP.HttpUtils;
import cat.lib.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Full screen ad page from the ad server: TYPE 0 the home page, 1 an interstitial, 2 the promotion
 * of PACKAGE. Its links are routed by MyWebViewClient; with no SERVER it closes at once.
 */
public class InterstitialActivity extends Activity {
  private ProgressBar progress=null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    String server=getIntent().getStringExtra("SERVER");
    // Without a server URL there is nothing to load, so the activity finishes before building any
    // view; progress then stays null, which hideProgress tolerates.
    if (StringUtils.isEmpty(server)) {
      finish();
      return;
    }
    Map params=new HashMap();
    // TYPE falls back to 1 when the intent lacks it.
    params.put("type",getIntent().getIntExtra("TYPE",1));
    params.put("lang",StringUtils.notNull(getIntent().getStringExtra("LANG")));
    params.put("package",StringUtils.notNull(getIntent().getStringExtra("PACKAGE")));

    FrameLayout surface=new FrameLayout(this);
    WebView webView=new WebView(this);
    MyWebViewClient client=new MyWebViewClient();
    client.setActivity(this);
    webView.setWebViewClient(client);
    surface.addView(webView);
    progress=new ProgressBar(this);
    // It is added after the WebView, so the spinner draws on top of the page, centred at its
    // natural size.
    surface.addView(progress,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT,android.view.Gravity.CENTER));
    setContentView(surface);
    webView.loadUrl(FileUtils.concatFolder(server,"interstitial")+"?"+HttpUtils.encodeParams(params));
  }

  public void hideProgress() {
    if (progress!=null) progress.setVisibility(View.GONE);
  }
}
