/* Stand-in for RudderStack's RudderConfig (not served here): the client settings the app passes. */
package com.rudderstack.android.sdk.core;

public class RudderConfig {
    private final boolean autoSessionTracking;

    private RudderConfig(Builder builder) {
        this.autoSessionTracking = builder.autoSessionTracking;
    }

    public boolean isAutoSessionTracking() {
        return autoSessionTracking;
    }

    public static class Builder {
        private boolean autoSessionTracking;

        public Builder withDataPlaneUrl(String url) {
            return this;
        }

        public Builder withTrackLifecycleEvents(boolean track) {
            return this;
        }

        public Builder withRecordScreenViews(boolean record) {
            return this;
        }

        public Builder withLogLevel(int logLevel) {
            return this;
        }

        public Builder withAutoSessionTracking(boolean track) {
            this.autoSessionTracking = track;
            return this;
        }

        public Builder withAutoCollectAdvertId(boolean collect) {
            return this;
        }

        public RudderConfig build() {
            return new RudderConfig(this);
        }
    }
}
