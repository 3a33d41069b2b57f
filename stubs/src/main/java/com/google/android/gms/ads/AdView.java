// Stand-in for the Mobile Ads SDK's banner view (no registry serves that SDK): an empty frame that
// never serves an ad; every load reports no fill to its listener, and none once destroyed.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private final g ad;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ad = new g(context);
    }

    public void setAdListener(AdListener listener) {
        ad.a(listener);
    }

    public void loadAd(AdRequest request) {
        ad.a(request);
    }

    /** A load still under way then reports to no listener. */
    public void destroy() {
        ad.a((AdListener) null);
    }
}
