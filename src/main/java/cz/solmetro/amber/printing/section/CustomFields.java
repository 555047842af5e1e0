/*
 * Writes and reads typed values as text lines of the form key:value. Each join overload turns its
 * value into text and writes an empty value for null. Each find method gets the raw text through
 * findString and maps an empty result back to null, so a null that was written reads back as null.
 * Subclasses decide which lines toArray returns.
 */
package cz.solmetro.amber.printing.section;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.printing.section.ReceiptSection.ReceiptType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Contains key - value pairs for custom use.
 */
public abstract class CustomFields {
    private static final String DELIMITER = ":";
    /**
     * One pattern is used both to write and to parse dates: day, month, four-digit year, a space,
     * then hours, minutes and seconds. Locale.US keeps the output independent of the device
     * locale.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("ddMMyyyy HHmmss", Locale.US);

    public abstract String[] toArray();

    protected String join(String key, UUID value) {
        return join(key, value == null ? "" : value.toString());
    }

    protected String join(String key, Integer value) {
        return join(key, value == null ? "" : value.toString());
    }

    protected String join(String key, Double value) {
        return join(key, value == null ? "" : value.toString());
    }

    protected String join(String key, SfaDecimal value) {
        return join(key, value == null ? "" : value.toString());
    }

    protected String join(String key, Date value) {
        return join(key, value == null ? "" : DATE_FORMAT.format(value));
    }

    protected String join(String key, SfaDate value) {
        // An SfaDate is stored as the number its toLong returns, and findSfaDate rebuilds it from
        // that number.
        return join(key, value == null ? "" : String.valueOf(value.toLong()));
    }

    protected String join(String key, ReceiptType value) {
        // Writes the print text, which findReceiptType reads back with valueOf. The round trip
        // holds because each ReceiptType's print text equals its constant name.
        return join(key, value == null ? "" : value.getPrintText());
    }

    protected String join(String key, String value) {
        return key + DELIMITER + value;
    }

    protected UUID findUuid(List<String> data, String key) {
        String str = findString(data, key);
        return str.isEmpty() ? null : UUID.fromString(str);
    }

    protected Integer findInteger(List<String> data, String key) {
        String str = findString(data, key);
        // A present but malformed value throws here, as it does in the UUID, Double, SfaDate and
        // ReceiptType readers. Only a missing or empty value gives null.
        return str.isEmpty() ? null : Integer.parseInt(str);
    }

    protected Double findDouble(List<String> data, String key) {
        String str = findString(data, key);
        return str.isEmpty() ? null : Double.parseDouble(str);
    }

    protected SfaDecimal findSfaDecimal(List<String> data, String key) {
        String str = findString(data, key);
        return str.isEmpty() ? null : new SfaDecimal(str);
    }

    protected Date findDate(List<String> data, String key) {
        String str = findString(data, key);
        try {
            return str.isEmpty() ? null : DATE_FORMAT.parse(str);
        } catch (ParseException e) {
            LogMessage.logException(CustomFields.class.getSimpleName(), e);
            return null;
        }
    }

    protected SfaDate findSfaDate(List<String> data, String key) {
        String str = findString(data, key);
        return str.isEmpty() ? null : new SfaDate(Long.parseLong(str));
    }

    protected ReceiptType findReceiptType(List<String> data, String key) {
        String str = findString(data, key);
        return str.isEmpty() ? null : ReceiptType.valueOf(str);
    }

    protected String findString(List<String> data, String key) {
        // The first matching line wins, so any later line with the same key is ignored; with no
        // match the result is the empty string.
        for (String line : data) {
            // Matching on the key plus the colon keeps key "Id" from matching a line "IdX:5".
            if (line.startsWith(key + DELIMITER)) {
                // Takes everything after the first colon and trims it. Key "Total" with line
                // "Total: 12.50" yields "12.50"; colons inside the value are kept.
                return line.substring(line.indexOf(DELIMITER) + 1).trim();
            }
        }
        return "";
    }
}
