package configimpl;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.welsaro.screenlock.util.RemoteConfigMgr.ConfigCallback;

import java.util.concurrent.CopyOnWriteArrayList;

import config.ConfigListener;
import config.ConfigProvider;

/**
 * ConfigProvider over Firebase Remote Config. init starts the default FirebaseApp from the app's
 * resources (google_app_id and the like). A key the remote config does not hold reads as null, so
 * ConfigMgr hands back the caller's default. After each completed fetch the fetched values are
 * activated, then the listeners and the callback are told.
 */
public class DefaultAnalyticsInitializer implements ConfigProvider {

    public FirebaseRemoteConfig remoteConfig;
    public final CopyOnWriteArrayList<ConfigListener> listeners = new CopyOnWriteArrayList<>();
    public ConfigCallback callback;
    public long updateIntervalSeconds;

    @Override
    public void init(Context cxt) {
        if (FirebaseApp.getApps(cxt).isEmpty()) {
            FirebaseApp.initializeApp(cxt);
        }
        remoteConfig = FirebaseRemoteConfig.getInstance();
    }

    @Override
    public void release() {
        listeners.clear();
        callback = null;
        remoteConfig = null;
    }

    @Override
    public Boolean getBoolean(String key) {
        FirebaseRemoteConfigValue value = remoteConfig.getValue(key);
        return value.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC ? null : value.asBoolean();
    }

    @Override
    public Long getLong(String key) {
        FirebaseRemoteConfigValue value = remoteConfig.getValue(key);
        return value.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC ? null : value.asLong();
    }

    @Override
    public String getString(String key) {
        FirebaseRemoteConfigValue value = remoteConfig.getValue(key);
        return value.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC ? null : value.asString();
    }

    /** The interval used by fetches that give none (see fetch). */
    @Override
    public void setUpdateInterval(long intervalInSeconds) {
        updateIntervalSeconds = intervalInSeconds;
    }

    @Override
    public void addListener(ConfigListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeUpdateListener(ConfigListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setCallback(ConfigCallback listener) {
        callback = listener;
    }

    /**
     * Fetches (a cacheExpirationSeconds of 0 or less uses the update interval), activates, and
     * then tells the listeners and the callback, whether or not the fetch succeeded.
     */
    @Override
    public void fetch(long cacheExpirationSeconds) {
        final FirebaseRemoteConfig config = remoteConfig;
        if (config == null) {
            return;
        }
        long interval = cacheExpirationSeconds > 0 ? cacheExpirationSeconds : updateIntervalSeconds;
        config.fetch(interval).addOnCompleteListener(fetchTask -> {
            if (fetchTask.isSuccessful()) {
                config.activate().addOnCompleteListener(activateTask -> notifyUpdate());
            } else {
                notifyUpdate();
            }
        });
    }

    public void notifyUpdate() {
        for (ConfigListener listener : listeners) {
            listener.onUpdate();
        }
        ConfigCallback configCallback = callback;
        if (configCallback != null) {
            configCallback.onComplete();
        }
    }
}
