// Stand-in for the TikTok Business SDK (an ad-measurement service, not served): it initialises from
// the config it is given, answers through the given callback, and prints what it would report,
// one line each. No network.
package com.tiktok;

import android.content.Context;

import com.tiktok.appevents.base.EventName;
import com.tiktok.appevents.base.TTBaseEvent;

/**
 * Keeps the last accepted config and whether tracking has started; until initializeSdk succeeds,
 * getAppId gives null and getTTAppIds an empty array.
 */
public class TikTokBusinessSdk {
    private static TTConfig config;
    private static boolean trackStarted;

    public enum LogLevel { DEBUG }

    public interface TTInitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static class TTConfig {
        final Context context;
        final String accessToken;
        String appId;
        String ttAppId;
        boolean debug;
        LogLevel logLevel;

        public TTConfig(Context context, String accessToken) {
            this.context = context;
            this.accessToken = accessToken;
        }

        public TTConfig setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public TTConfig setTTAppId(String ttAppId) {
            this.ttAppId = ttAppId;
            return this;
        }

        public TTConfig openDebugMode() {
            debug = true;
            return this;
        }

        public TTConfig setLogLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }
    }

    public static void initializeSdk(TTConfig ttConfig, TTInitCallback callback) {
        if (ttConfig.appId == null || ttConfig.appId.isEmpty() || ttConfig.ttAppId == null || ttConfig.ttAppId.isEmpty()) {
            callback.fail(1, "appId and ttAppId are required");
            return;
        }
        config = ttConfig;
        System.out.println("TikTok initializeSdk appId=" + ttConfig.appId + " ttAppId=" + ttConfig.ttAppId + " debug=" + ttConfig.debug);
        callback.success();
    }

    public static String getAppId() {
        return config == null ? null : config.appId;
    }

    public static String[] getTTAppIds() {
        return config == null ? new String[0] : config.ttAppId.split(",");
    }

    /**
     * Always false in this stub, whereas the SDK reports whether it has fetched its remote
     * configuration.
     */
    public static Boolean isGlobalConfigFetched() {
        return false;
    }

    public static boolean isSystemActivated() {
        return trackStarted;
    }

    public static void startTrack() {
        trackStarted = true;
        System.out.println("TikTok startTrack");
    }

    public static void identify(String externalId, String externalUserName, String phoneNumber, String email) {
        System.out.println("TikTok identify " + externalId);
    }

    public static void logout() {
        System.out.println("TikTok logout");
    }

    public static void trackTTEvent(TTBaseEvent event) {
        System.out.println("TikTok event " + event);
    }

    public static void trackTTEvent(EventName event) {
        System.out.println("TikTok event " + event);
    }

    public static void trackTTEvent(EventName event, String eventId) {
        System.out.println("TikTok event " + event + " id=" + eventId);
    }
}
