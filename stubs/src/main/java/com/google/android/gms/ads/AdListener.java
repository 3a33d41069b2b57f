// Stand-in for the Mobile Ads SDK's ad listener (no registry serves that SDK): the callbacks the
// app overrides, each doing nothing by default.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** The ad was clicked. */
    public void a() {
    }

    /** The ad did not load; the code tells why. */
    public void onAdFailedToLoad(int errorCode) {
    }

    /** The ad was closed. */
    public void b() {
    }
}
