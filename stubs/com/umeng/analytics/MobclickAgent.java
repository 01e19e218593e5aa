/*
 * Stand-in for Umeng analytics' com.umeng.analytics.MobclickAgent (see UMConfigure's stand-in for
 * why). Nothing is sent anywhere: settings are kept in the public static fields and each event is
 * appended to `events` as "onEvent(id)", "onEvent(id,{k=v})" or "onEventValue(id,{k=v},value)",
 * so a test can read them back.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    public enum PageMode {AUTO, MANUAL}

    public static boolean catchUncaughtExceptions = true;
    public static PageMode pageMode = PageMode.AUTO;
    public static final List<String> events = new ArrayList<>();

    public static void setCatchUncaughtExceptions(boolean enabled) {
        catchUncaughtExceptions = enabled;
    }

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public static void onEvent(Context context, String eventId) {
        events.add("onEvent(" + eventId + ")");
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        events.add("onEvent(" + eventId + "," + map + ")");
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        events.add("onEventValue(" + eventId + "," + map + "," + value + ")");
    }
}
