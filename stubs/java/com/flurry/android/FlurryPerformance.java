/*
 * Stand-in for the Flurry analytics SDK (com.flurry.android, not served by Maven Central).
 * No-op: nothing is collected or sent. Only the members the app calls, written from its callers.
 */
package com.flurry.android;

public final class FlurryPerformance {
    public static final int NONE = 0;
    public static final int ALL = 1;

    private FlurryPerformance() {}
}
