// Stand-in for the Twitter SDK's core kit (no registry serves that SDK): it holds the app's
// credentials for the kit set-up in Fabric.
package com.twitter.sdk.android.core;

public class TwitterCore {
    private final TwitterAuthConfig authConfig;

    public TwitterCore(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }
}
