package crashlytics;

import android.content.Context;
import android.util.Log;

import app.ui.CheckboxRowClickListener;

import firebase.ComponentRegistry;

import statistics.StatisticsInitializer;

import crashreport.CrashlyticsComponent;

/**
 * An implementation of {@link StatisticsInitializer} which sets custom keys on Firebase Crashlytics.
 */
public class CrashlyticsLogger implements StatisticsInitializer {
    /**
     * Never throws. Every exception, including an IllegalArgumentException rethrown for debuggable
     * apps, ends in the outer catch.
     */
    @Override
    public final void setCustomKey(String key, String value) {
        try {
            ComponentRegistry componentRegistry = ComponentRegistry.getInstance();
            CrashlyticsComponent crashlyticsComponent = componentRegistry.get(CrashlyticsComponent.class);
            // A missing component becomes an exception only so that it reaches the outer catch and
            // is dropped.
            if (crashlyticsComponent == null)
                throw new NullPointerException("FirebaseCrashlytics component is not present.");
            CheckboxRowClickListener controller = crashlyticsComponent.delegate.controller;
            try {
                controller.metadata.setAttribute(key, value);
            } catch (IllegalArgumentException e) {
                Context context = controller.context;
                // debuggable apps (flag 2) rethrow
                if (context != null && (context.getApplicationInfo().flags & 2) != 0) {
                    throw e;
                }
                Log.e("FirebaseCrashlytics", "Attempting to set custom attribute with null key, ignoring.", null);
            }
        } catch(Exception e) {
            // failures are ignored
        }
    }

    /**
     * Does nothing, because setCustomKey applies each key as soon as it is called.
     */
    @Override
    public final void flush() {}
}
