package com.startapp.android.publish;

/** Stand-in for the StartApp SDK (ad services are not rebuilt here): no ad is ever filled. */
public interface AdEventListener {
    void onReceiveAd(Ad ad);
    void onFailedToReceiveAd(Ad ad);
}
