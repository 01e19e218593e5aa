// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig).
// setDefaults(int) parses an XML defaults resource (<defaultsMap><entry><key/><value/></entry>) with
// the context given to FirebaseApp.initializeApp. The "server" is a static map that tests fill with
// putServerValue/clearServerValues; fetch(long) completes on the main looper with a copy of it, and
// activateFetched() makes that copy the active values. Getters read the active values, then the
// defaults, then "", false, 0.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final Map<String, String> serverValues = Collections.synchronizedMap(new HashMap<String, String>());
    private static FirebaseRemoteConfig instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Map<String, String> defaults = new HashMap<>();
    private Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;
    private FirebaseRemoteConfigSettings settings;

    public static synchronized FirebaseRemoteConfig getInstance() {
        // Unlike Remote Config, this does not need FirebaseApp to be initialized first.
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Test-facing: sets a value the stand-in's server returns on the next fetch. */
    public static void putServerValue(String key, String value) {
        serverValues.put(key, value);
    }

    /** Test-facing: empties the stand-in's server. */
    public static void clearServerValues() {
        serverValues.clear();
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public void setDefaults(int resourceId) {
        Map<String, String> map = new HashMap<>();
        XmlResourceParser parser = FirebaseApp.getInstance().getApplicationContext().getResources().getXml(resourceId);
        try {
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "key".equals(parser.getName())) {
                    key = parser.nextText();
                } else if (event == XmlPullParser.START_TAG && "value".equals(parser.getName())) {
                    value = parser.nextText();
                } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                    if (key != null) {
                        map.put(key, value == null ? "" : value);
                    }
                    key = null;
                    value = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("bad remote config defaults resource", e);
        } finally {
            parser.close();
        }
        synchronized (this) {
            defaults = map;
        }
    }

    /**
     * The cache expiration is ignored, so every fetch copies the server values, and the fetch
     * never fails; Remote Config throttles and can fail.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> copy;
                synchronized (serverValues) {
                    copy = new HashMap<>(serverValues);
                }
                synchronized (FirebaseRemoteConfig.this) {
                    fetched = copy;
                }
                source.setResult(null);
            }
        });
        return source.getTask();
    }

    /** Makes the last fetched values active; false when nothing new was fetched. */
    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public synchronized String getString(String key) {
        if (active.containsKey(key)) {
            return active.get(key);
        }
        if (defaults.containsKey(key)) {
            return defaults.get(key);
        }
        return "";
    }

    public synchronized boolean getBoolean(String key) {
        for (Map<String, String> source : sources()) {
            String v = source.get(key);
            // Only "true" and "false" count here, ignoring case; Remote Config also reads values
            // such as "1", "yes" and "on" as true.
            if (v != null && (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("false"))) {
                return Boolean.parseBoolean(v);
            }
        }
        return false;
    }

    public synchronized long getLong(String key) {
        for (Map<String, String> source : sources()) {
            String v = source.get(key);
            if (v != null) {
                try {
                    return Long.parseLong(v.trim());
                } catch (NumberFormatException ignored) {
                    // falls through to the next source, as an unparsable value does in Remote Config
                }
            }
        }
        return 0L;
    }

    @SuppressWarnings("unchecked")
    private Map<String, String>[] sources() {
        return new Map[]{active, defaults};
    }
}
