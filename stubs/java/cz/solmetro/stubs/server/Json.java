package cz.solmetro.stubs.server;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the vendor's sync server (not available): a small JSON reader and
 * writer on plain JDK types. Objects become LinkedHashMap (key order kept, JSON null kept as a
 * Java null value), arrays ArrayList, numbers Long when integral and in range, else BigDecimal.
 */
public final class Json {

    private final String _text;
    private int _pos;

    private Json(String text) {
        _text = text;
    }

    public static Object parse(String text) {
        Json reader = new Json(text);
        reader.skipWhitespace();
        Object value = reader.readValue();
        reader.skipWhitespace();
        if (reader._pos != text.length()) {
            throw reader.error("Unexpected text after the JSON value");
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> parseObject(String text) {
        Object value = parse(text);
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("A JSON object was expected");
        }
        return (Map<String, Object>) value;
    }

    public static String write(Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    public static void write(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof String) {
            writeString(sb, (String) value);
        } else if (value instanceof Boolean) {
            sb.append(value.toString());
        } else if (value instanceof BigDecimal) {
            sb.append(((BigDecimal) value).toPlainString());
        } else if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                sb.append("null");
            } else {
                sb.append(BigDecimal.valueOf(d).stripTrailingZeros().toPlainString());
            }
        } else if (value instanceof Number) {
            sb.append(value.toString());
        } else if (value instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeString(sb, entry.getKey());
                sb.append(':');
                write(sb, entry.getValue());
            }
            sb.append('}');
        } else if (value instanceof Iterable) {
            sb.append('[');
            boolean first = true;
            for (Object item : (Iterable<Object>) value) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(sb, item);
            }
            sb.append(']');
        } else {
            writeString(sb, value.toString());
        }
    }

    private static void writeString(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }

    private Object readValue() {
        if (_pos >= _text.length()) {
            throw error("Unexpected end of JSON");
        }
        char c = _text.charAt(_pos);
        switch (c) {
            case '{': return readObject();
            case '[': return readArray();
            case '"': return readString();
            case 't': expectWord("true"); return Boolean.TRUE;
            case 'f': expectWord("false"); return Boolean.FALSE;
            case 'n': expectWord("null"); return null;
            default:
                if (c == '-' || (c >= '0' && c <= '9')) {
                    return readNumber();
                }
                throw error("Unexpected character '" + c + "'");
        }
    }

    private Map<String, Object> readObject() {
        Map<String, Object> map = new LinkedHashMap<>();
        _pos++;
        skipWhitespace();
        if (peek() == '}') {
            _pos++;
            return map;
        }
        while (true) {
            skipWhitespace();
            if (peek() != '"') {
                throw error("A quoted key was expected");
            }
            String key = readString();
            skipWhitespace();
            if (peek() != ':') {
                throw error("':' was expected");
            }
            _pos++;
            skipWhitespace();
            map.put(key, readValue());
            skipWhitespace();
            char c = peek();
            _pos++;
            if (c == '}') {
                return map;
            }
            if (c != ',') {
                throw error("',' or '}' was expected");
            }
        }
    }

    private List<Object> readArray() {
        List<Object> list = new ArrayList<>();
        _pos++;
        skipWhitespace();
        if (peek() == ']') {
            _pos++;
            return list;
        }
        while (true) {
            skipWhitespace();
            list.add(readValue());
            skipWhitespace();
            char c = peek();
            _pos++;
            if (c == ']') {
                return list;
            }
            if (c != ',') {
                throw error("',' or ']' was expected");
            }
        }
    }

    private String readString() {
        StringBuilder sb = new StringBuilder();
        _pos++;
        while (true) {
            if (_pos >= _text.length()) {
                throw error("Unterminated string");
            }
            char c = _text.charAt(_pos++);
            if (c == '"') {
                return sb.toString();
            }
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            if (_pos >= _text.length()) {
                throw error("Unterminated escape");
            }
            char e = _text.charAt(_pos++);
            switch (e) {
                case '"': sb.append('"'); break;
                case '\\': sb.append('\\'); break;
                case '/': sb.append('/'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'u':
                    if (_pos + 4 > _text.length()) {
                        throw error("Bad unicode escape");
                    }
                    sb.append((char) Integer.parseInt(_text.substring(_pos, _pos + 4), 16));
                    _pos += 4;
                    break;
                default:
                    throw error("Bad escape '\\" + e + "'");
            }
        }
    }

    private Object readNumber() {
        int start = _pos;
        if (peek() == '-') {
            _pos++;
        }
        while (_pos < _text.length() && "0123456789.eE+-".indexOf(_text.charAt(_pos)) >= 0) {
            _pos++;
        }
        String token = _text.substring(start, _pos);
        try {
            BigDecimal number = new BigDecimal(token);
            if (token.indexOf('.') < 0 && token.indexOf('e') < 0 && token.indexOf('E') < 0) {
                BigInteger integer = number.toBigInteger();
                if (integer.bitLength() < 64) {
                    return integer.longValue();
                }
            }
            return number;
        } catch (NumberFormatException ex) {
            throw error("Bad number '" + token + "'");
        }
    }

    private void expectWord(String word) {
        if (!_text.startsWith(word, _pos)) {
            throw error("'" + word + "' was expected");
        }
        _pos += word.length();
    }

    private char peek() {
        if (_pos >= _text.length()) {
            throw error("Unexpected end of JSON");
        }
        return _text.charAt(_pos);
    }

    private void skipWhitespace() {
        while (_pos < _text.length() && Character.isWhitespace(_text.charAt(_pos))) {
            _pos++;
        }
    }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(message + " at position " + _pos);
    }
}
