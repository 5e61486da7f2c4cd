package transport;

import android.util.Base64;

import q3.Priority;

/**
 * Context information of a log request: the backend name, the priority and
 * backend specific extras.
 */
public abstract class TransportContext {
	/**	Creates a builder object for {@link TransportContext}. */
	public static TransportContextImpl.Builder newBuilder() {
		// Every new builder starts at the default priority, so callers only need to set the
		// backend name and the extras.
		TransportContextImpl.Builder builder = new TransportContextImpl.Builder();

		builder.setPriority(Priority.DEFAULT);

		return builder;
	}

	/**	Returns transport backend name to be used. */
	public abstract String getBackendName();

	/**	Returns priority of this log request. */
	public abstract Priority getPriority();

	/**	Returns backend specific additional data of the log request. */
	public abstract byte[] getExtras();

	@Override
	public final String toString() {
		// Null extras print as an empty string; otherwise they print as a single line of Base64
		// with no wrapping.
		return String.format(
			"TransportContext(%s, %s, %s)",
			getBackendName(),
			getPriority(),
			getExtras() == null ? "" : Base64.encodeToString(getExtras(), Base64.NO_WRAP)
		);
	}

	/**
	 * Builds a new context with the same backend name and extras and only the priority replaced;
	 * this context is not changed.
	 */
	public final TransportContextImpl withPriority(Priority priority) {
		TransportContextImpl.Builder builder = newBuilder();

		builder.setBackendName(getBackendName());
		builder.setPriority(priority);
		builder.extras = getExtras();

		return builder.build();
	}

	public static abstract class Builder {
	}
}
