package com.welsaro.floatingbutton;

import android.compat.Compatibility;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.os.Bundle;

import java.util.Collections;

/**
 * The system's part of the screen-capture consent, for tests: the result intent the consent screen
 * returns, holding a projection token (the host's projection shows no screen).
 */
public final class ProjectionConsent {

    private ProjectionConsent() {
    }

    /**
     * The consent result. As on a device for an app targeting 33, a projection then needs no
     * registered callback (the host turns every compat change on).
     */
    public static Intent granted() {
        Compatibility.setOverrides(new Compatibility.ChangeConfig(
                Collections.emptySet(), Collections.singleton(269849258L)));
        IMediaProjection token = new IMediaProjection.Stub() {
            @Override public void start(IMediaProjectionCallback callback) { }
            @Override public void stop() { }
            @Override public boolean canProjectAudio() { return true; }
            @Override public boolean canProjectVideo() { return true; }
            @Override public boolean canProjectSecureVideo() { return false; }
            @Override public int applyVirtualDisplayFlags(int flags) { return flags; }
            @Override public void registerCallback(IMediaProjectionCallback callback) { }
            @Override public void unregisterCallback(IMediaProjectionCallback callback) { }
            @Override public android.app.ActivityOptions.LaunchCookie getLaunchCookie() { return null; }
            @Override public int getTaskId() { return -1; }
            @Override public void setLaunchCookie(android.app.ActivityOptions.LaunchCookie cookie) { }
            @Override public void setTaskId(int id) { }
            @Override public boolean isValid() { return true; }
            @Override public void notifyVirtualDisplayCreated(int id) { }
        };
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token.asBinder());
        return new Intent().putExtras(extras);
    }
}
