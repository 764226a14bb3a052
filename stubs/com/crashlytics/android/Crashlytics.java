// Stands in for the Crashlytics crash reporter (com.crashlytics.android.Crashlytics), which no
// registry here serves. It reports nowhere.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * The crash reporting kit that SplashScreen hands to Fabric.with. It does nothing.
 */
public class Crashlytics extends Kit {
}
