// Stand-in for the Mobile Ads SDK's ad listener (no ad service runs here): the callbacks the
// app overrides, each doing nothing by default.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** A click on the ad left the app. */
    public void onAdLeftApplication() {
    }

    /** The ad did not load; the code tells why. */
    public void onAdFailedToLoad(int errorCode) {
    }

    /** The ad was closed. */
    public void onAdClosed() {
    }
}
