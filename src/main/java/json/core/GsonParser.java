package json.core;

import com.google.gson.Gson;

/**
 * JSON reading and writing of the app's config and item objects, through Gson with its default
 * settings. Malformed input throws com.google.gson.JsonSyntaxException.
 */
public final class GsonParser {

    public final Gson gson = new Gson();

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public String toJson(Object value) {
        return gson.toJson(value);
    }
}
