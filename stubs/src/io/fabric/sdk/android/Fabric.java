/*
 * Stand-in for Fabric, the crash-reporting service's SDK (not served): it keeps the kits it is
 * given and reports nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {

    /** A service that Fabric starts. */
    public abstract static class Kit {
    }

    private static Fabric sInstance;
    private final List<Kit> mKits;

    private Fabric(List<Kit> kits) {
        mKits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        if (sInstance == null) {
            sInstance = new Fabric(Arrays.asList(kits));
        }
        return sInstance;
    }
}
