/*
 * Wraps a JSONObject with readers that fall back to defaults instead of throwing. str never
 * throws, and subset passes on only what its fallback throws.
 */
package cz.solmetro.amber.utils;

import cz.solmetro.amber.Value;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lenient reading of a JSON object from a third-party service: missing keys give defaults.
 */
public class JsonData {

    private final JSONObject _json;

    /**
     * @throws JSONException when text is not a JSON object
     */
    public JsonData(String text) throws JSONException {
        this(new JSONObject(text));
    }

    public JsonData(JSONObject json) {
        _json = json;
    }

    /**
     * The value as text (a number gives its digits), or defaultValue when the key is missing or
     * null.
     */
    public String str(String key, String defaultValue) {
        // The isNull check comes first because optString alone turns a JSON null into the text
        // "null" instead of the default.
        return _json.isNull(key) ? defaultValue : _json.optString(key, defaultValue);
    }

    /**
     * The nested object, or what fallback gives when the key is missing or not an object.
     */
    public JsonData subset(String key, Value<JsonData> fallback) throws Exception {
        JSONObject nested = _json.optJSONObject(key);
        // fallback.value() runs only when no nested object exists, and whatever it throws reaches
        // the caller.
        return nested == null ? fallback.value() : new JsonData(nested);
    }

    @Override
    public String toString() {
        return _json.toString();
    }
}
