// Stand-in for the Mobile Ads SDK's banner view (no ad service runs here): an empty frame that
// never serves an ad; every load reports no fill to its listener, and none once destroyed.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private final InterstitialAd ad;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ad = new InterstitialAd(context);
    }

    public void setAdListener(AdListener listener) {
        ad.setAdListener(listener);
    }

    public void loadAd(AdRequest request) {
        ad.loadAd(request);
    }

    /** A load still under way then reports to no listener. */
    public void destroy() {
        ad.setAdListener(null);
    }
}
