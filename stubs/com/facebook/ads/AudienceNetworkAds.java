// Stand-in for Meta Audience Network's AudienceNetworkAds (no registry serves the Audience Network
// SDK as a jar). Initialising succeeds at once and reports through the listener given.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private static volatile boolean initialized;

    private AudienceNetworkAds() {
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    /**
     * The Audience Network SDK's InitResult also has getMessage, which this stub lacks.
     */
    public interface InitResult {
        boolean isSuccess();
    }

    public static final class InitSettingsBuilder {
        private InitListener listener;

        private InitSettingsBuilder() {
        }

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        public void initialize() {
            initialized = true;
            if (listener != null) {
                listener.onInitialized(() -> true);
            }
        }
    }
}
