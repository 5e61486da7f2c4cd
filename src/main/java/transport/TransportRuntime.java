/*
 * Holds the clocks, scheduler and uploader used to send events, plus one process-wide
 * TransportComponent. initialize sets that component at most once, and getInstance throws
 * IllegalStateException until it is set. newFactory builds a TransportFactory for the "cct"
 * backend that routes its transports back to this runtime. Constructing a runtime hands an
 * ActionRunnable for the work initializer to that initializer's executor.
 */
package transport;

import android.content.Context;

import java.util.Collections;
import java.util.Set;

import app.camera.ActionRunnable;
import q3.Encoding;
import r3.Encodable;

public final class TransportRuntime implements TransportRuntimeApi {
	public final c4.Clock wallClock;
	public final c4.Clock uptimeClock;
	public final y3.Scheduler configuration;
	public final z3.Uploader eventStore;
	/**
	 * volatile makes the double-checked locking in initialize publish the fully built component to
	 * other threads.
	 */
	public static volatile TransportComponent instance;

	public TransportRuntime(
		c4.Clock wallClock,
		c4.Clock uptimeClock,
		y3.Scheduler configuration,
		z3.Uploader eventStore,
		z3.WorkInitializer workScheduler
	) {
		this.wallClock = wallClock;
		this.uptimeClock = uptimeClock;
		this.configuration = configuration;
		this.eventStore = eventStore;

		workScheduler.executor.execute(new ActionRunnable(9, workScheduler));
	}

	/**
	 * Creates a {@link TransportFactory} for the given {@link Encodable}
	 * destination.
	 */
	public final TransportFactory newFactory(Encodable encodable) {
		Set<Encoding> set;

		// An EncodedDestination gets a read-only view of all of Encodable.SUPPORTED_ENCODINGS. Any
		// other destination supports only "proto".
		if (encodable instanceof EncodedDestination) {
			set = Collections.unmodifiableSet(Encodable.SUPPORTED_ENCODINGS);
		} else {
			set = Collections.singleton(new Encoding("proto"));
		}

		TransportContextImpl.Builder builder = TransportContext.newBuilder();

		builder.setBackendName("cct");
		// The destination's extras travel in the context, and TransportImpl carries them unchanged
		// into every event it schedules.
		builder.extras = encodable.getExtras();

		TransportContextImpl context = builder.build();

		return new TransportFactory(set, context, this);
	}

	/**
	 * The runtime comes from the component's transportRuntimeProvider, so initialize must have run
	 * before this is called.
	 */
	public static TransportRuntime getInstance() {
		TransportComponent transportComponent = instance;

		if (transportComponent == null) {
			throw new IllegalStateException("Not initialized!");
		}

		return transportComponent.transportRuntimeProvider.get();
	}

	public static void initialize(Context context) {
		if (TransportRuntime.instance == null) {
			synchronized (TransportRuntime.class) {
				if (instance == null) {
					TransportRuntime.instance = new TransportComponent(context);
				}
			}
		}
	}
}
