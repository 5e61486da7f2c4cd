package json.core;

import jsonreflect.TypeToken;

/**
 * Creates type adapters for a set of related types.
 */
public interface TypeAdapterFactory {
    /**
     * Returns a type adapter for {@code type}.
     */
    public <T> TypeAdapter<T> create(GsonParser parser, TypeToken<T> type);
}
