// Stand-in for the Twitter SDK's core kit (no registry serves that SDK): it holds the app's
// credentials for the kit set-up in a.a.a.a.c.
package com.twitter.sdk.android.core;

public class o {
    private final TwitterAuthConfig authConfig;

    public o(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }
}
