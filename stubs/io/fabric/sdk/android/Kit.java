// Stands in for the Fabric SDK kit type (io.fabric.sdk.android.Kit), which no registry here
// serves. It is only the type that Fabric.with takes.
package io.fabric.sdk.android;

/**
 * A service that Fabric.with can be handed.
 */
public abstract class Kit {
}
