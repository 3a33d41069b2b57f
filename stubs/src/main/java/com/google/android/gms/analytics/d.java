// Stand-in for the Analytics SDK's hit builders (no registry serves that SDK): they only gather
// the hit's fields into a map for the Tracker stand-in, which sends nothing.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class d {
    /** Builds an event hit. */
    public static class a_2 {
        private final Map<String, String> fields = new HashMap<>();

        /** Category. */
        public a_2 a(String category) {
            fields.put("category", category);
            return this;
        }

        /** Action. */
        public a_2 b(String action) {
            fields.put("action", action);
            return this;
        }

        /** Label. */
        public a_2 c(String label) {
            fields.put("label", label);
            return this;
        }

        /** Value. */
        public a_2 a(long value) {
            fields.put("value", String.valueOf(value));
            return this;
        }

        /** Custom dimension at an index. */
        public a_2 a(int index, String dimension) {
            fields.put("dimension" + index, dimension);
            return this;
        }

        /** Builds the hit. */
        public Map<String, String> a() {
            return new HashMap<>(fields);
        }
    }

    /** Builds a social hit. */
    public static class d_2 {
        private final Map<String, String> fields = new HashMap<>();

        /** Network. */
        public d_2 a(String network) {
            fields.put("network", network);
            return this;
        }

        /** Action. */
        public d_2 b(String action) {
            fields.put("action", action);
            return this;
        }

        /** Target. */
        public d_2 c(String target) {
            fields.put("target", target);
            return this;
        }

        /** Builds the hit. */
        public Map<String, String> a() {
            return new HashMap<>(fields);
        }
    }
}
