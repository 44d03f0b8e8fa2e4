// Stand-in for the Fabric crash-report SDK, which no reachable registry serves: it takes the kits
// and does nothing more. No crash reports leave the app.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
