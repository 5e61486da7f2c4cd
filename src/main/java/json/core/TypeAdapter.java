/*
 * Two-way conversion of one type between Java values and JSON stream tokens through read and
 * write.
 */
package json.core;

import java.io.IOException;

import jsonstream.JsonReader2;
import jsonstream.JsonWriter;

public abstract class TypeAdapter<T> {

    public abstract T read(JsonReader2 reader) throws IOException;

    public abstract void write(JsonWriter writer, T value) throws IOException;
}
