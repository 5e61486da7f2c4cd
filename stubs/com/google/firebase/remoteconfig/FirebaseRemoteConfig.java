package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for Firebase Remote Config's FirebaseRemoteConfig (com.google.firebase:firebase-config),
 * which no served package has. Only the members the app calls.
 * <p>
 * There is no server: fetch() completes at once with the values of a local settings source, the
 * SharedPreferences file {@link #LOCAL_SOURCE} of the default FirebaseApp's context (key to value
 * as text), and activate() makes the fetched values the active ones. A key with no active value
 * has the static source, and the app then uses its own default.
 */
public class FirebaseRemoteConfig {

    /** The SharedPreferences file that plays the part of the server. */
    public static final String LOCAL_SOURCE = "firebase_remote_config_local";

    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_REMOTE = 2;

    private static final Map<FirebaseApp, FirebaseRemoteConfig> INSTANCES = new HashMap<>();

    private final Context context;
    private Map<String, String> fetched;
    private final Map<String, String> active = new HashMap<>();

    FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    public static FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        synchronized (INSTANCES) {
            FirebaseRemoteConfig config = INSTANCES.get(app);
            if (config == null) {
                config = new FirebaseRemoteConfig(app.getApplicationContext());
                INSTANCES.put(app, config);
            }
            return config;
        }
    }

    /** Reads the local settings source; the interval does not matter as nothing is cached. */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        SharedPreferences source = context.getSharedPreferences(LOCAL_SOURCE, Context.MODE_PRIVATE);
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, ?> entry : source.getAll().entrySet()) {
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        synchronized (this) {
            fetched = values;
        }
        return Tasks.forResult(null);
    }

    /** Result: true when fetched values were activated. */
    public synchronized Task<Boolean> activate() {
        if (fetched == null) {
            return Tasks.forResult(false);
        }
        active.clear();
        active.putAll(fetched);
        fetched = null;
        return Tasks.forResult(true);
    }

    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        String value = active.get(key);
        if (value != null) {
            return new FirebaseRemoteConfigValue(value, VALUE_SOURCE_REMOTE);
        }
        return new FirebaseRemoteConfigValue("", VALUE_SOURCE_STATIC);
    }
}
