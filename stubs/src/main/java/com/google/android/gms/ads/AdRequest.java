// Stand-in for the Mobile Ads SDK's ad request (no ad service runs here): it only collects the
// keywords and test devices the app names.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    final List<String> keywords;
    final List<String> testDevices;

    AdRequest(Builder builder) {
        keywords = builder.keywords;
        testDevices = builder.testDevices;
    }

    public static class Builder {
        private final List<String> keywords = new ArrayList<>();
        private final List<String> testDevices = new ArrayList<>();

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
