/* Stand-in for RudderStack's RudderLogger (not served here): the log-level constants. */
package com.rudderstack.android.sdk.core;

public class RudderLogger {
    public static class RudderLogLevel {
        public static final int NONE = 0;
    }
}
