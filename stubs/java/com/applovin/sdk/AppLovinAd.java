package com.applovin.sdk;

/** Stand-in for the AppLovin SDK (ad services are not rebuilt here): no ad is ever ready. */
public interface AppLovinAd {
}
