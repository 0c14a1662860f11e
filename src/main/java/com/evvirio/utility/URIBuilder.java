/*
 * Builds backend REST endpoint URLs from one base URL, taken from the backend.url system property
 * or a fixed fallback.
 */
package com.evvirio.utility;

import android.net.Uri;

public class URIBuilder {

    /**
     * Shared by every method; path() replaces the whole path, so each call yields the base plus
     * its own path.
     */
    private static Uri.Builder builder = Uri.parse(System.getProperty("backend.url", "Http://backend.example:5000")).buildUpon();


    public static String buildPreLogin() {
        builder.path("api/PublicAPI/VersionCheck");
        return builder.build().toString();
    }

    public static String buildLogin() {
        builder.path("api/PublicAPI/Login");
        return builder.build().toString();
    }

    public static String buildChatHistory() {
        builder.path("api/PublicAPI/ChatHistoryReq");
        return builder.build().toString();
    }

    public static String buildAdvertiseHistory() {
        builder.path("api/PublicAPI/AdvHistory");
        return builder.build().toString();
    }
}
