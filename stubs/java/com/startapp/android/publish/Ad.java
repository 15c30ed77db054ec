// Stand-in for the StartApp SDK: ad services are not rebuilt here; no ad is ever filled.
package com.startapp.android.publish;

public class Ad {
}
