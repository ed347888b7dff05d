/* Stand-in for com.giphy.sdk:ui's Giphy (not served here): configure keeps the API key and does nothing else. */
package com.giphy.sdk.ui;

import android.content.Context;

public final class Giphy {
    private static String apiKey;

    private Giphy() {
    }

    public static void configure(Context context, String apiKey) {
        Giphy.apiKey = apiKey;
    }

    public static String getApiKey() {
        return apiKey;
    }
}
