// Stand-in for the StartApp SDK: ad services are not rebuilt here; no ad is ever filled.
package com.startapp.android.publish.banner;

import android.content.Context;
import android.view.View;

/** The banner is an empty view. */
public class Banner extends View {
    public Banner(Context context) {
        super(context);
    }
}
