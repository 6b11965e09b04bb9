// Stand-in for Meta Audience Network's AdSettings (no registry serves the Audience Network SDK as a
// jar). It keeps the test devices named; the stand-in fills no ad for any device.
package com.facebook.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public final class AdSettings {
    private static final Set<String> testDevices = new LinkedHashSet<>();

    private AdSettings() {
    }

    public static synchronized void addTestDevice(String deviceIdHash) {
        testDevices.add(deviceIdHash);
    }
}
