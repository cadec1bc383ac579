// Stand-in for Fabric (starts the crash-report kit): nothing to start.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private static final Fabric INSTANCE = new Fabric();

    public static Fabric with(Context context, Object... kits) {
        // kits are ignored; none is started.
        return INSTANCE;
    }
}
