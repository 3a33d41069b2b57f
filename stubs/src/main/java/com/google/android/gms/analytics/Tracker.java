// Stand-in for the Analytics SDK's tracker (no registry serves that SDK whole): it keeps the screen
// name and sends nothing anywhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    private String screenName;

    /** Sets the screen that later hits belong to. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Sends a hit: this stand-in drops it. */
    public void send(Map<String, String> hit) {
    }
}
