package transport;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closing releases the event store held by the {@link TransportComponent}.
 */
public abstract class CloseableResource implements Closeable {
	@Override
	public final void close() throws IOException {
		// Works only when the subclass is a TransportComponent; any other subclass throws
		// ClassCastException.
		TransportComponent component = (TransportComponent) this;

		((a4.EventStore) component.eventStoreProvider.get()).close();
	}
}
