/*
 * A Factory whose get chooses by id: 0 builds a TransportRuntime, and any other id builds a
 * y3.DefaultScheduler. The five providers are read in constructor order and cast to the types of
 * the chosen branch. Their order at construction must match that constructor's parameters,
 * otherwise get throws ClassCastException.
 */
package transport;

import java.util.concurrent.Executor;

import ob.Provider;
import v3.Factory;

public final class RuntimeFactory implements Factory {
	public final int id;
	public final Provider firstProvider;
	public final Provider secondProvider;
	public final Provider thirdProvider;
	public final Provider fourthProvider;
	public final Provider fifthProvider;

	public RuntimeFactory(
		Provider firstComponent,
		Provider secondComponent,
		Factory thirdComponent,
		Provider fourthComponent,
		Provider fifthComponent,
		int id
	) {
		this.id = id;
		this.firstProvider = firstComponent;
		this.secondProvider = secondComponent;
		this.thirdProvider = thirdComponent;
		this.fourthProvider = fourthComponent;
		this.fifthProvider = fifthComponent;
	}

	/**
	 * Each call creates a new object from fresh provider values, and nothing is cached here.
	 */
	@Override
	public final Object get() {
		switch (id) {
			case 0:
				return new TransportRuntime(
					(c4.Clock) firstProvider.get(),
					(c4.Clock) secondProvider.get(),
					(y3.Scheduler) thirdProvider.get(),
					(z3.Uploader) fourthProvider.get(),
					(z3.WorkInitializer) fifthProvider.get()
				);
			default:
				return new y3.DefaultScheduler(
					(Executor) firstProvider.get(),
					(u3.BackendRegistry) secondProvider.get(),
					(z3.WorkScheduler) thirdProvider.get(),
					(a4.EventStore) fourthProvider.get(),
					(b4.SynchronizationGuard) fifthProvider.get()
				);
		}
	}
}
