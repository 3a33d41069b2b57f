// Stand-in for the Analytics SDK's hit builders (no registry serves that SDK): they only gather
// the hit's fields into a map for the Tracker stand-in, which sends nothing.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class d {
    /** The fields of a hit. */
    static class Hit<T extends Hit<T>> {
        private final Map<String, String> fields = new HashMap<>();

        @SuppressWarnings("unchecked")
        T set(String field, String value) {
            fields.put(field, value);
            return (T) this;
        }

        /** Builds the hit. */
        public Map<String, String> a() {
            return new HashMap<>(fields);
        }
    }

    /** Builds an event hit. */
    public static class a_2 extends Hit<a_2> {
        /** Category. */
        public a_2 a(String category) {
            return set("category", category);
        }

        /** Action. */
        public a_2 b(String action) {
            return set("action", action);
        }

        /** Label. */
        public a_2 c(String label) {
            return set("label", label);
        }

        /** Value. */
        public a_2 a(long value) {
            return set("value", String.valueOf(value));
        }

        /** Custom dimension at an index. */
        public a_2 a(int index, String dimension) {
            return set("dimension" + index, dimension);
        }
    }

    /** Builds a social hit. */
    public static class d_2 extends Hit<d_2> {
        /** Network. */
        public d_2 a(String network) {
            return set("network", network);
        }

        /** Action. */
        public d_2 b(String action) {
            return set("action", action);
        }

        /** Target. */
        public d_2 c(String target) {
            return set("target", target);
        }
    }
}
