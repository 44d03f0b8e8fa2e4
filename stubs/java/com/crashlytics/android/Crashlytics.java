// Stand-in for the Crashlytics crash reporter, which no reachable registry serves: a kit that
// Fabric.with takes and that reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
