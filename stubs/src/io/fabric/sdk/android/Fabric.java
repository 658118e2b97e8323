// Stand-in for Fabric: keeps the kits the app starts it with, once per process.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric singleton;
    private final Kit[] mKits;

    private Fabric(Kit[] kits) {
        mKits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        // Unlike Fabric, kits aren't initialized.
        if (singleton == null) singleton = new Fabric(kits);
        return singleton;
    }
}
