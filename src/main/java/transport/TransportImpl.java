/*
 * Turns a user event into an EventInternal and hands it to the runtime's scheduler. send is
 * schedule with a callback that ignores its result. schedule checks the fields, rebuilds the
 * context with the event's priority, stamps both clocks, and converts the payload to bytes with
 * the transformer before scheduling.
 */
package transport;

import java.util.HashMap;

import q3.AbstractEvent;
import q3.Encoding;
import q3.Event;
import q3.Message;
import q3.Priority;
import q3.Transformer;
import q3.Transport;

public final class TransportImpl<T> implements Transport<T> {
	public final TransportContext transportContext;
	public final String name;
	public final Encoding payloadEncoding;
	public final Transformer<T, byte[]> transformer;
	public final TransportRuntimeApi transportRuntime;

	public TransportImpl(
		TransportContext transportContext,
		String name,
		Encoding payloadEncoding,
		Transformer<T, byte[]> transformer,
		TransportRuntimeApi transportRuntime
	) {
		this.transportContext = transportContext;
		this.name = name;
		this.payloadEncoding = payloadEncoding;
		this.transformer = transformer;
		this.transportRuntime = transportRuntime;
	}

	@Override
	public final void send(Event event) {
		schedule(event, (s) -> { });
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void schedule(Event event, Message callback) {
		// Fields are checked on each schedule call, not at construction. A transport with a null
		// field is therefore created without error and fails on its first send with a message
		// naming that field.
		TransportContext transportContext = this.transportContext;
		if (transportContext == null) {
			throw new NullPointerException("Null transportContext");
		}
		String name = this.name;
		if (name == null) {
			throw new NullPointerException("Null transportName");
		}
		Transformer<T, byte[]> transformer = this.transformer;
		if (transformer == null) {
			throw new NullPointerException("Null transformer");
		}
		Encoding payloadEncoding = this.payloadEncoding;
		if (payloadEncoding == null) {
			throw new NullPointerException("Null encoding");
		}
		SendRequest request = new SendRequest(transportContext, name, event, transformer, payloadEncoding);

		// The runtime passed to the constructor must be a TransportRuntime, or this cast throws
		// ClassCastException.
		TransportRuntime runtime = (TransportRuntime) transportRuntime;
		AbstractEvent<?> requestEvent = request.event;
		Priority priority = requestEvent.getPriority();
		// The event's priority replaces the stored one in a new context that copies the backend
		// name and extras. The shared transportContext field is left unchanged.
		TransportContextImpl context = request.transportContext.withPriority(priority);

		EventInternal.Builder builder = new EventInternal.Builder();
		builder.autoMetadata = new HashMap<>();
		// Both timestamps are taken when the event is scheduled, not when it is later uploaded.
		builder.eventMillis = runtime.wallClock.getTime();
		builder.uptimeMillis = runtime.uptimeClock.getTime();
		builder.setTransportName(request.transportName);
		Object payload = requestEvent.getPayload();
		// The transformer runs synchronously on the caller's thread. If it throws, the exception
		// propagates and nothing is scheduled.
		byte[] bytes = (byte[]) ((Transformer) request.transformer).apply(payload);
		Encoding encoding = request.encoding;
		builder.setEncodedPayload(new EncodedPayload(encoding, bytes));
		builder.code = requestEvent.getCode();
		EventInternal eventInternal = builder.build();

		runtime.configuration.schedule(callback, eventInternal, context);
	}
}
