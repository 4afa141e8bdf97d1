package com.jalrovik.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the app's user events in Umeng analytics, which MobileApplication sets up.
 */
public class AnalyticsReporter {

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    /**
     * The event with one attribute, key = value.
     */
    public static void onEventWithValue(Context context, String eventId, String key, String value) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put(key, value);
        MobclickAgent.onEvent(context, eventId, attributes);
    }

    public static void onEventWithMap(Context context, String eventId, Map<String, String> attributes) {
        MobclickAgent.onEvent(context, eventId, attributes);
    }
}
