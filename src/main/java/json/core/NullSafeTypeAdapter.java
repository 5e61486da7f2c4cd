package json.core;

import java.io.IOException;

import jsonstream.JsonReader2;
import jsonstream.JsonWriter;

/**
 * Adapter that handles {@code null} values itself and passes only non-null values to the delegate.
 */
public final class NullSafeTypeAdapter extends TypeAdapter<Object> {
    /**
     * Receives only non-null values, so it never has to handle a JSON null itself.
     */
    public final TypeAdapter delegate;

    public NullSafeTypeAdapter(TypeAdapter delegate) {
        this.delegate = delegate;
    }

    public @Override Object read(JsonReader2 reader) throws IOException {
        // 9 is the token kind of a JSON null
        if (reader.peek() == 9) {
            // Consumes the null token so the reader is past it before returning.
            reader.nextNull();
            return null;
        }

        return delegate.read(reader);
    }

    public @Override void write(JsonWriter writer, Object value) throws IOException {
        if (value != null) {
            delegate.write(writer, value);
        } else {
            // A null value is written as a JSON null token and is never passed to the delegate.
            writer.nullValue();
        }
    }
}
