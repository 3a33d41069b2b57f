// Stand-in for the Twitter SDK's kit set-up (no registry serves that SDK): it keeps the kits the
// app hands it; the composer stand-in needs no more set-up.
package a.a.a.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class c {
    static final List<Object> kits = new ArrayList<>();

    /** Sets up the given kits. */
    public static void a(Context context, Object... kits) {
        c.kits.addAll(Arrays.asList(kits));
    }
}
