/*
 * Converts single fields of a server row into Java and app types, sending every lookup through
 * getValue so the optional rule lives in one place. Text-like readers go through getText, numeric
 * ones through getNumber, which parses into BigDecimal before narrowing, and code-based enums
 * through toEnum. Conversion errors are rethrown as JSONException built by invalid, so callers
 * handle only that one type. get dispatches on the requested class to the matching reader, for
 * code that knows the type only at run time.
 */
package cz.solmetro.amber.utils;

import cz.solmetro.amber.entities.EnumCollection;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

/**
 * Typed readers of the server's JSON rows (PascalCase keys).
 * <p>
 * Every reader takes an optional flag: when it is false, a key that is missing or holds null
 * (an empty string counts as null for the non-text types) throws JSONException; when it is true,
 * such a key gives null. A value that cannot be converted always throws JSONException.
 * <p>
 * Encodings: UUID as its string form; SfaDecimal as a plain decimal string with '.' (a number is
 * read too); ISfaEnum as a one-character string; an enum collection as a string of such
 * characters; SfaDate as "yyyyMMdd"; Date as epoch milliseconds (the texts
 * DateUtils.getDateFromAspJson parses are read too).
 */
public final class JsonUtility {

    private JsonUtility() {
    }

    /**
     * Optional: a missing or null key gives null.
     */
    public static String GetString(JSONObject json, String key) throws JSONException {
        return GetString(json, key, true);
    }

    public static String GetString(JSONObject json, String key, boolean optional) throws JSONException {
        Object value = getValue(json, key, optional);
        // Unlike getText, this neither trims nor treats "" as null, so an empty string comes back
        // as ""; a nested object or array comes back as its JSON text.
        return value == null ? null : value.toString();
    }

    public static UUID GetUUID(JSONObject json, String key, boolean optional) throws JSONException {
        // Trimmed and checked for empty before parsing; a malformed UUID's
        // IllegalArgumentException is rethrown as JSONException.
        String text = getText(json, key, optional);
        if (text == null) {
            return null;
        }
        try {
            return UUID.fromString(text);
        } catch (IllegalArgumentException e) {
            throw invalid(key, text, "UUID");
        }
    }

    public static Boolean GetBoolean(JSONObject json, String key, boolean optional) throws JSONException {
        Object value = getValue(json, key, optional);
        if (value == null) {
            return null;
        }
        // A JSON true or false arrives as Boolean; other values are matched through their trimmed
        // text, so "TRUE", "1" and the number 0 all convert.
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        String text = value.toString().trim();
        if (text.isEmpty()) {
            return emptyValue(key, optional);
        }
        if ("true".equalsIgnoreCase(text) || "1".equals(text)) {
            return Boolean.TRUE;
        }
        if ("false".equalsIgnoreCase(text) || "0".equals(text)) {
            return Boolean.FALSE;
        }
        throw invalid(key, value, "Boolean");
    }

    /**
     * A fractional number is truncated, e.g. 2.9 gives 2.
     */
    public static Integer GetInteger(JSONObject json, String key, boolean optional) throws JSONException {
        BigDecimal value = getNumber(json, key, optional, "Integer");
        // intValue drops the fraction toward zero, e.g. -2.9 gives -2 rather than -3.
        return value == null ? null : value.intValue();
    }

    public static Long GetLong(JSONObject json, String key, boolean optional) throws JSONException {
        BigDecimal value = getNumber(json, key, optional, "Long");
        // longValue likewise drops any fraction, e.g. "17.8" gives 17.
        return value == null ? null : value.longValue();
    }

    public static Double GetDouble(JSONObject json, String key, boolean optional) throws JSONException {
        BigDecimal value = getNumber(json, key, optional, "Double");
        return value == null ? null : value.doubleValue();
    }

    /**
     * Rounded half up to SfaDecimal's default scale of 4 places.
     */
    public static SfaDecimal GetSfaDecimal(JSONObject json, String key, boolean optional) throws JSONException {
        BigDecimal value = getNumber(json, key, optional, "SfaDecimal");
        return value == null ? null : new SfaDecimal(value);
    }

    /**
     * Rounded half up to scale places, e.g. 6 for coordinates.
     */
    public static SfaDecimal GetSfaDecimal(JSONObject json, String key, int scale, boolean optional) throws JSONException {
        BigDecimal value = getNumber(json, key, optional, "SfaDecimal");
        return value == null ? null : new SfaDecimal(value, scale);
    }

    /**
     * "yyyyMMdd", e.g. "20261214"; the number 20261214 is read too.
     */
    public static SfaDate GetSfaDate(JSONObject json, String key, boolean optional) throws JSONException {
        String text = getText(json, key, optional);
        if (text == null) {
            return null;
        }
        // Any RuntimeException from the parser is rethrown as JSONException naming the key and the
        // text.
        try {
            return DateUtils.getSfaDateFromAspJson(text);
        } catch (RuntimeException e) {
            throw invalid(key, text, "SfaDate");
        }
    }

    /**
     * Epoch milliseconds, e.g. 1765670400000.
     */
    public static Date GetDate(JSONObject json, String key, boolean optional) throws JSONException {
        Object value = getValue(json, key, optional);
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            // A number is taken as epoch milliseconds directly; only text goes to the parser.
            return new Date(((Number) value).longValue());
        }
        String text = value.toString().trim();
        if (text.isEmpty()) {
            return emptyValue(key, optional);
        }
        try {
            return DateUtils.getDateFromAspJson(text);
        } catch (RuntimeException e) {
            throw invalid(key, value, "Date");
        }
    }

    /**
     * A one-character code, e.g. "A".
     */
    public static <T extends ISfaEnum> T GetEnum(JSONObject json, String key, boolean optional, Class<T> enumClass) throws JSONException {
        // The text is trimmed, so " A " still counts as one character.
        String text = getText(json, key, optional);
        if (text == null) {
            return null;
        }
        return toEnum(key, text, enumClass);
    }

    /**
     * A string of one-character codes, e.g. "ABD"; an empty string gives an empty collection. A
     * JSON array of codes is read too.
     */
    public static <T extends ISfaEnum> EnumCollection<T> GetEnumCollection(JSONObject json, String key, boolean optional, Class<T> enumClass) throws JSONException {
        // Uses getValue rather than getText, so an empty string gives an empty collection even
        // when the key is required.
        Object value = getValue(json, key, optional);
        if (value == null) {
            return null;
        }
        EnumCollection<T> result = new EnumCollection<>();
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                // Every element must itself be a single-character code; one bad element throws for
                // the whole collection.
                result.add(toEnum(key, array.getString(i), enumClass));
            }
        } else {
            String text = value.toString().trim();
            // Each character is one code, e.g. "AB" adds the enums for 'A' and 'B' in that order.
            for (int i = 0; i < text.length(); i++) {
                result.add(toEnum(key, text.substring(i, i + 1), enumClass));
            }
        }
        return result;
    }

    /**
     * Reads key as valueClass through the typed reader for it; a missing or null optional key gives
     * defaultValue. Other classes are returned as found in the JSON when they match.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(Class<T> valueClass, JSONObject json, String key, boolean optional, T defaultValue) throws JSONException {
        Object value;
        // Classes are checked by identity, and a primitive class maps to the same reader as its
        // wrapper.
        if (valueClass == UUID.class) {
            value = GetUUID(json, key, optional);
        } else if (valueClass == String.class) {
            value = GetString(json, key, optional);
        } else if (valueClass == SfaDecimal.class) {
            // This overload keeps the default scale; use GetSfaDecimal with a scale argument for
            // any other.
            value = GetSfaDecimal(json, key, optional);
        } else if (valueClass == SfaDate.class) {
            value = GetSfaDate(json, key, optional);
        } else if (valueClass == Date.class) {
            value = GetDate(json, key, optional);
        } else if (valueClass == Boolean.class || valueClass == boolean.class) {
            value = GetBoolean(json, key, optional);
        } else if (valueClass == Integer.class || valueClass == int.class) {
            value = GetInteger(json, key, optional);
        } else if (valueClass == Long.class || valueClass == long.class) {
            value = GetLong(json, key, optional);
        } else if (valueClass == Double.class || valueClass == double.class) {
            value = GetDouble(json, key, optional);
        } else if (ISfaEnum.class.isAssignableFrom(valueClass)) {
            // Tested after the fixed classes, so any class implementing ISfaEnum goes through the
            // one-character code reader.
            value = GetEnum(json, key, optional, (Class<? extends ISfaEnum>) valueClass);
        } else {
            value = getValue(json, key, optional);
            // Any other class is matched against the object org.json produced, e.g.
            // JSONObject.class or JSONArray.class for nested data.
            if (value != null && !valueClass.isInstance(value)) {
                throw invalid(key, value, valueClass.getSimpleName());
            }
        }
        // defaultValue replaces only a null result, which requires optional to be true; a required
        // key never reaches here with null.
        return value == null ? defaultValue : (T) value;
    }

    /**
     * The raw value, or null for a missing or null optional key.
     */
    private static Object getValue(JSONObject json, String key, boolean optional) throws JSONException {
        // isNull is true both for an absent key and for JSON null.
        if (json.isNull(key)) {
            if (optional) {
                return null;
            }
            // A required key fails here, before any type conversion is tried.
            throw new JSONException("Required value " + key + " is missing or null");
        }
        // Never JSONObject.NULL here, since isNull has already filtered it out.
        return json.get(key);
    }

    /**
     * The value as trimmed text; an empty text counts as null.
     */
    private static String getText(JSONObject json, String key, boolean optional) throws JSONException {
        Object value = getValue(json, key, optional);
        if (value == null) {
            return null;
        }
        String text = value.toString().trim();
        // E.g. "   " behaves like a missing key: null when optional, an exception when required.
        return text.isEmpty() ? emptyValue(key, optional) : text;
    }

    private static BigDecimal getNumber(JSONObject json, String key, boolean optional, String typeName) throws JSONException {
        Object value = getValue(json, key, optional);
        if (value == null) {
            return null;
        }
        // A value that is already a JSON number is also read through its text, so integers,
        // decimals and numeric strings share one path.
        String text = value.toString().trim();
        if (text.isEmpty()) {
            return emptyValue(key, optional);
        }
        try {
            // A Double's toString may use exponent notation, e.g. 1.0E-5, which BigDecimal reads.
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            // E.g. "12,5" or a Boolean fails here, and the message reports the target type name
            // passed in.
            throw invalid(key, value, typeName);
        }
    }

    private static <T extends ISfaEnum> T toEnum(String key, String text, Class<T> enumClass) throws JSONException {
        // Multi-character text such as "AB" is rejected before any lookup.
        if (text.length() != 1) {
            throw invalid(key, text, enumClass.getSimpleName());
        }
        try {
            return EnumUtils.valueToEnum(enumClass, text.charAt(0));
        } catch (IllegalArgumentException e) {
            // An unknown code, which EnumUtils.valueToEnum reports as IllegalArgumentException,
            // surfaces as JSONException.
            throw invalid(key, text, enumClass.getSimpleName());
        }
    }

    /**
     * Generic, so one helper can return null typed as whatever the calling reader returns.
     */
    private static <T> T emptyValue(String key, boolean optional) throws JSONException {
        if (optional) {
            return null;
        }
        throw new JSONException("Required value " + key + " is empty");
    }

    /**
     * Returns rather than throws, so callers write throw invalid(...) and the compiler sees the
     * branch end.
     */
    private static JSONException invalid(String key, Object value, String typeName) {
        return new JSONException("Value " + value + " of " + key + " is not a valid " + typeName);
    }
}
