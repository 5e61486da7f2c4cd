/*
 * Holds two untyped fields whose meaning depends on which constructor built the instance, and each
 * method casts them back to the types it needs. unregisterReceiver needs a Context constructor,
 * and getSessionResult needs the SessionRegistry and Bundle one. Any other pairing fails with
 * ClassCastException.
 */
package support;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.play_billing.zzb;

import java.util.concurrent.atomic.AtomicInteger;

import assetpacks.CounterFragment;
import assetpacks.SessionEntry;
import assetpacks.SessionRegistry;

import billing.BillingListener;
import billing.BillingReceiver;

public final class BillingSession implements CounterFragment {
    public Object owner;
    public Object receiver;

    public BillingSession(int value) {
        owner = new AtomicInteger();
        receiver = new AtomicInteger();
    }

    public BillingSession(Context context) {
        owner = context;
        receiver = new BillingReceiver(this);
    }

    public BillingSession(SessionRegistry ks, Bundle bp) {
        owner = ks;
        receiver = bp;
    }

    public BillingSession(Context context, BillingListener ba) {
        owner = context;
        receiver = new BillingReceiver(this, ba);
    }

    public final void unregisterReceiver() {
        BillingReceiver bb = (BillingReceiver)receiver;
        Context context = (Context)owner;
        // A call made before registration, or a second call, only logs through zzb.f. After
        // unregistering, the flag is cleared so the next call takes this branch.
        if (!bb.registered) {
            zzb.f("BillingBroadcastManager", "Receiver is not registered.");
            return;
        }

        context.unregisterReceiver((BillingReceiver)bb.owner.receiver);
        bb.registered = false;
    }

    @Override
    public final Object getSessionResult() {
        SessionRegistry ks = (SessionRegistry) owner;
        Bundle bp = (Bundle) receiver;
        int sessionId = bp.getInt("session_id");
        boolean closed;
        // A zero or unknown session id counts as closed, and a stored status of 6 counts as open.
        // Otherwise the result is the negation of q_2.v applied to the stored status and the
        // status read from the bundle.
        if (sessionId == 0) {
            closed = true;
        } else if (!ks.sessions.containsKey(sessionId)) {
            closed = true;
        } else {
            SessionEntry entry = (SessionEntry) ks.sessions.get(sessionId);
            if (entry.state.status == 6) {
                closed = false;
            } else {
                int status = bp.getInt(androidx.activity.DebugLog.packKey("status", SessionRegistry.suffixOf(bp)));
                closed = !androidx.activity.q_2.v(entry.state.status, status);
            }
        }

        return closed;
    }
}
