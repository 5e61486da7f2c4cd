/*
 * Wraps one object and serves each interface by casting it to the type that method needs. Pack
 * cleanup uses a PackManager, request creation a SessionConfig, store creation a ContextProvider,
 * and zza a SplitInstallErrorParser. Only the methods that match the wrapped object's real type
 * run without a ClassCastException.
 */
package support;

import android.content.Context;

import com.google.android.gms.internal.ads.zzaki;
import com.google.android.gms.internal.ads.zzakn;
import com.google.android.gms.internal.ads.zzcig;
import com.google.android.gms.measurement.internal.zzkt;
import com.google.android.play.core.splitinstall.SplitInstallException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import assetpacks.ContextProvider;
import app.compat.PackManager;
import assetpacks.SessionStore;

import playcore.PlayCoreComponent;

import reporting.ErrorReportTask;

import installsession.SessionConfig;
import installsession.SessionResult;
import installsession.SessionState;

import parsing.IntegerParser;

import splitinstall.SplitInstallConstants;
import splitinstall.SplitInstallErrorParser;
import splitinstall.SplitInstallListener;
import splitinstall.SplitInstallCallback;

import completion.CompletionListener;

import listeners.Callback2;

import quirks.AppFeature;
import quirks.FeatureRegistry;

/**
 * Forwards several callback interfaces to the object it wraps.
 */
public final class SplitInstallDelegate implements zzaki, CompletionListener, PlayCoreComponent, Callback2, SplitInstallListener, SplitInstallCallback {
    public Object delegate;

    public SplitInstallDelegate(Object object) {
        delegate = object;
    }
    public SplitInstallDelegate() {
        super();
        // The no-argument form wraps whatever FeatureRegistry holds for AppFeature.
        delegate = FeatureRegistry.get(AppFeature.class);
    }

    @Override public final void b(zzakn listener) {
        ((zzcig)delegate).c(listener);
    }

    @Override public final void logEvent(String eventName, int eventId, Throwable throwable, byte[] bytes, Map map) {
        ((zzkt)delegate).k(eventName, eventId, throwable, bytes, map);
    }

    /**
     * object is the list of pack names to keep. A pack directory is deleted only when its name is
     * not listed and its stored version differs from the current one. With current version 3, an
     * unlisted pack at version 3 stays and one at version 2 is removed.
     */
    @Override public final void onSuccess(Object object) {
        int count;
        Object packs;
        PackManager packManager = (PackManager) delegate;
        List list = (List)object;
        int currentVersion = packManager.versions.current();
        int index = 0;
        packs = packManager.installedPacks();
        // installedPacks() must return an ArrayList, which this cast and the indexed loop rely on.
        count = ((ArrayList)packs).size();
        do {
            if (index >= count) {
                return;
            }
            File file = (File) ((List)packs).get(index);
            if (!list.contains(file.getName()) && PackManager.readVersion(file, true) != currentVersion) {
                PackManager.deleteRecursively(file);
            }
            ++index;
        } while (true);
    }
    @Override public final SessionResult createRequest(SessionState ss) {
        SessionConfig sessionConfig = (SessionConfig) this.delegate;
        int ignored = SplitInstallConstants.CODE;
        int accepted = 0;
        if (ss != null) {
            int status = ss.getStatus();
            // a new request is only allowed after these statuses
            if (status == 0 || status == 5 || status == 6 || status == 7) {
                accepted = 1;
            }
            if (accepted == 0) {
                throw new SplitInstallException(-1);
            }
        }
        // Session ids start at 1, and each new request takes the previous id plus one, so an ss
        // with id 4 yields 5.
        int sessionId = ss == null ? 1 : ss.getSessionId() + 1;
        return SessionState.create(sessionId, 1, 0, 0L, 0L, sessionConfig.modules, new ArrayList());
    }

	@Override
	public final Object createSessionStore() {
        ContextProvider provider = (ContextProvider) (PlayCoreComponent) delegate;
        Context context = provider.getContext();
        // Each call builds a new SessionStore on the provider's Context.
        return new SessionStore(context);
	}

    @Override
    public final void zza() throws IOException, XmlPullParserException {
        SplitInstallErrorParser sip = (SplitInstallErrorParser) delegate;
        int i = 0;
        while(true) {
            XmlPullParser xpp = sip.xml;
            // The scan covers every attribute of the parser's current element, so a later
            // "defaultErrorCode" overwrites an earlier one. getAttributeCount is -1 when the
            // parser is not on a start tag, which sends the report at once.
            if(i >= xpp.getAttributeCount()) {
                sip.report("split-install-error", new ErrorReportTask(sip));
                return;
            }
            if("defaultErrorCode".equals(sip.xml.getAttributeName(i))) {
                Integer parsed = IntegerParser.parse(sip.xml.getAttributeValue(i));
                sip.errors.defaultErrorCode = parsed;
            }
            ++i;
        }
    }
}
