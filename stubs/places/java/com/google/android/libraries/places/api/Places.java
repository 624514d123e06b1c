// Stand-in for the Places SDK's Places entry point (the served SDK no longer has this API): only
// the members the app calls. It keeps the API key; nothing is fetched.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private static String apiKey;

    private Places() {}

    public static synchronized boolean isInitialized() {
        return apiKey != null;
    }

    public static synchronized void initialize(Context context, String key) {
        apiKey = key;
    }
}
