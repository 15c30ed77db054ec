// Stand-in for the Google Mobile Ads SDK: ad services are not rebuilt here; no ad is ever filled.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Every load is answered later, on the main thread, with ERROR_CODE_NO_FILL. */
public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }

    static void noFill(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
