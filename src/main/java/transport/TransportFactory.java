/*
 * Creates TransportImpl instances that all share one TransportContext and one runtime. It serves
 * only encodings contained in supportedEncodings and rejects any other encoding by throwing
 * IllegalArgumentException.
 */
package transport;

import java.util.Set;

import q3.Encoding;
import q3.Factory;
import q3.Transformer;

public final class TransportFactory implements Factory {
	public final Set<Encoding> supportedEncodings;
	public final TransportContext context;
	public final TransportRuntimeApi transportRuntimeApi;

	public TransportFactory(
		Set<Encoding> set,
		TransportContextImpl context,
		TransportRuntimeApi adapter
	) {
		this.supportedEncodings = set;
		this.context = context;
		this.transportRuntimeApi = adapter;
	}

	@Override
	public final TransportImpl getTransport(String name, Encoding encoding, Transformer transformer) {
		if (supportedEncodings.contains(encoding)) {
			return new TransportImpl<>(context, name, encoding, transformer, transportRuntimeApi);
		}

		// The message lists the whole supported set so the caller can see which encodings are
		// valid.
		throw new IllegalArgumentException(
			String.format("%s is not supported byt this factory. Supported encodings are: %s.", encoding, supportedEncodings)
		);
	}
}
