/* Stand-in for RudderStack's RudderOption (not served here): per-call options; the app passes none. */
package com.rudderstack.android.sdk.core;

public class RudderOption {
}
