// Stand-in for the Twitter SDK's kit set-up (no registry serves that SDK): it keeps the kits the
// app hands it; the composer stand-in needs no more set-up.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {
    static final List<Object> kits = new ArrayList<>();

    /** Sets up the given kits. */
    public static void with(Context context, Object... kits) {
        Fabric.kits.addAll(Arrays.asList(kits));
    }
}
