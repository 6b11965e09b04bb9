// Stand-in for Google's User Messaging Platform ConsentDebugSettings (no registry serves the UMP
// SDK as a jar).
package com.google.android.ump;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class ConsentDebugSettings {
    final DebugGeography debugGeography;
    final List<String> testDeviceHashedIds;

    private ConsentDebugSettings(DebugGeography debugGeography, List<String> testDeviceHashedIds) {
        this.debugGeography = debugGeography;
        this.testDeviceHashedIds = testDeviceHashedIds;
    }

    /**
     * Only two geographies exist here; the SDK's enum also has a not-EEA value.
     */
    public enum DebugGeography {
        DEBUG_GEOGRAPHY_DISABLED,
        DEBUG_GEOGRAPHY_EEA
    }

    public static final class Builder {
        private DebugGeography debugGeography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;
        private final List<String> testDeviceHashedIds = new ArrayList<>();

        /**
         * The context is ignored here, unlike the SDK's builder.
         */
        public Builder(Context context) {
        }

        public Builder setDebugGeography(DebugGeography debugGeography) {
            this.debugGeography = debugGeography;
            return this;
        }

        public Builder addTestDeviceHashedId(String hashedId) {
            testDeviceHashedIds.add(hashedId);
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings(debugGeography, new ArrayList<>(testDeviceHashedIds));
        }
    }
}
