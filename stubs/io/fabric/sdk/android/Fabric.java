// Stands in for the Fabric SDK entry point (io.fabric.sdk.android.Fabric), which no registry here
// serves. Starting it starts nothing, so no crash is reported anywhere.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Where the app starts its reporting kits.
 */
public final class Fabric {

    private Fabric() {
    }

    /**
     * Takes the kits to start and starts none of them.
     */
    public static void with(Context context, Kit... kits) {
    }
}
