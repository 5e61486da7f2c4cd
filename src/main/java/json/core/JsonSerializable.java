/*
 * Lets an object convert itself into a JSON element tree.
 */
package json.core;

public interface JsonSerializable<T> {

    JsonElement serialize();

}
