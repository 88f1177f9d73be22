// Stand-in for the ad SDK's settings; it never fills, so there is no test device to register.
package com.facebook.ads;

public class e {
    // Registers a test device id (no-op).
    public static void a(String deviceId) {
    }
}
