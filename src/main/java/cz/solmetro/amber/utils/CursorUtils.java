/*
 * Each reader goes through isNull first, which rejects a missing column index and, for an SQL
 * NULL, either returns null or throws. The readers of UUID, SfaDate and enums then use getText,
 * which trims the value and treats an empty text like NULL; the other readers take the raw column.
 * Conversion errors are wrapped by invalid into an SfaException that names the column and holds
 * the raw text, with the original exception as its cause. Nothing here moves or closes the cursor,
 * so it must already be on the wanted row.
 */
package cz.solmetro.amber.utils;

import android.database.Cursor;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;

import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

/**
 * Typed readers of a cursor column, in the forms the ORMLite persisters store: UUID, decimal and
 * enum as text, SfaDate as the long yyyyMMdd, Date as "yyyy-MM-dd HH:mm:ss.SSSSSS", boolean as
 * 0/1.
 * <p>
 * The last flag says whether null is allowed: if it is, a null column gives null; if not, a null
 * column throws SfaException. An unknown column (index -1) or a value that cannot be converted
 * throws SfaException as well.
 */
public final class CursorUtils {

    private CursorUtils() {
    }

    /**
     * Unlike getText, this neither trims the value nor treats an empty text as null.
     */
    public static String getString(Cursor cursor, int columnIndex, boolean nullable) throws SfaException {
        if (isNull(cursor, columnIndex, nullable)) {
            return null;
        }
        return cursor.getString(columnIndex);
    }

    public static UUID getUUID(Cursor cursor, int columnIndex, boolean nullable) throws SfaException {
        String text = getText(cursor, columnIndex, nullable);
        if (text == null) {
            return null;
        }
        try {
            return UUID.fromString(text);
        } catch (IllegalArgumentException e) {
            throw invalid(cursor, columnIndex, "UUID", e);
        }
    }

    public static Integer getInteger(Cursor cursor, int columnIndex, boolean nullable) throws SfaException {
        if (isNull(cursor, columnIndex, nullable)) {
            return null;
        }
        return cursor.getInt(columnIndex);
    }

    public static Integer getInteger(Cursor cursor, String columnName, boolean nullable) throws SfaException {
        // getColumnIndex gives -1 for an unknown name, and isNull then reports that as an
        // SfaException.
        return getInteger(cursor, cursor.getColumnIndex(columnName), nullable);
    }

    public static Long getLong(Cursor cursor, int columnIndex, boolean nullable) throws SfaException {
        if (isNull(cursor, columnIndex, nullable)) {
            return null;
        }
        return cursor.getLong(columnIndex);
    }

    public static Double getDouble(Cursor cursor, int columnIndex, boolean nullable) throws SfaException {
        if (isNull(cursor, columnIndex, nullable)) {
            return null;
        }
        return cursor.getDouble(columnIndex);
    }

    public static Boolean getBoolean(Cursor cursor, int columnIndex, boolean nullable) throws SfaException {
        if (isNull(cursor, columnIndex, nullable)) {
            return null;
        }
        // A text column may hold "true" or "false" in any case and with spaces. Any other value,
        // or a numeric column, is read as a number, where only 0 is false.
        if (cursor.getType(columnIndex) == Cursor.FIELD_TYPE_STRING) {
            String text = cursor.getString(columnIndex).trim();
            if ("true".equalsIgnoreCase(text)) {
                return Boolean.TRUE;
            }
            if ("false".equalsIgnoreCase(text)) {
                return Boolean.FALSE;
            }
        }
        return cursor.getLong(columnIndex) != 0;
    }

    /**
     * Text as stored by the decimal persister keeps its scale; a computed number (e.g. a SUM) is
     * given SfaDecimal's default scale.
     */
    public static SfaDecimal getSfaDecimal(Cursor cursor, int columnIndex, boolean nullable) throws SfaException {
        if (isNull(cursor, columnIndex, nullable)) {
            return null;
        }
        try {
            // The storage class picks the path. An integer column, e.g. a SUM of integers, is
            // built from the long, and a float column from the double. Text goes through
            // BigDecimal, so "12.50" keeps scale 2.
            switch (cursor.getType(columnIndex)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    return new SfaDecimal(cursor.getLong(columnIndex));
                case Cursor.FIELD_TYPE_FLOAT:
                    return new SfaDecimal(cursor.getDouble(columnIndex));
                default:
                    // BigDecimal throws NumberFormatException for non-numeric text, which the
                    // catch below wraps.
                    return new SfaDecimal(new BigDecimal(cursor.getString(columnIndex).trim()), null);
            }
        } catch (NumberFormatException e) {
            throw invalid(cursor, columnIndex, "SfaDecimal", e);
        }
    }

    public static SfaDate getSfaDate(Cursor cursor, int columnIndex, boolean nullable) throws SfaException {
        String text = getText(cursor, columnIndex, nullable);
        if (text == null) {
            return null;
        }
        try {
            // A non-number fails in Long.parseLong. Catching RuntimeException also wraps any
            // unchecked failure of the SfaDate constructor.
            return new SfaDate(Long.parseLong(text));
        } catch (RuntimeException e) {
            throw invalid(cursor, columnIndex, "SfaDate", e);
        }
    }

    /**
     * A date text as stored by ORMLite; a number is read as epoch milliseconds.
     */
    public static Date getDate(Cursor cursor, int columnIndex, boolean nullable) throws SfaException {
        if (isNull(cursor, columnIndex, nullable)) {
            return null;
        }
        // A number in the column is taken as epoch milliseconds, so both numeric and text columns
        // can be read.
        if (cursor.getType(columnIndex) == Cursor.FIELD_TYPE_INTEGER) {
            return new Date(cursor.getLong(columnIndex));
        }
        try {
            // convertDate throws the unchecked android.database.SQLException on bad text, and the
            // RuntimeException catch wraps it.
            return DatabaseUtils.convertDate(cursor.getString(columnIndex));
        } catch (RuntimeException e) {
            throw invalid(cursor, columnIndex, "Date", e);
        }
    }

    public static <T extends ISfaEnum> T getEnum(Cursor cursor, int columnIndex, boolean nullable, Class<T> enumClass) throws SfaException {
        String text = getText(cursor, columnIndex, nullable);
        if (text == null) {
            return null;
        }
        try {
            // Only the first character is matched, so "AB" gives the constant coded 'A'. The text
            // is never empty here, because getText has already mapped an empty text to null or
            // thrown.
            return EnumUtils.valueToEnum(enumClass, text);
        } catch (IllegalArgumentException e) {
            throw invalid(cursor, columnIndex, enumClass.getSimpleName(), e);
        }
    }

    /**
     * Returns true only for an SQL NULL in a nullable read; false means the column has a value to
     * read.
     */
    private static boolean isNull(Cursor cursor, int columnIndex, boolean nullable) throws SfaException {
        // The index is checked before the cursor is touched, so an unknown column gets a message
        // that names the index.
        if (columnIndex < 0) {
            throw new SfaException("Column index " + columnIndex + " is not in the cursor");
        }
        if (!cursor.isNull(columnIndex)) {
            return false;
        }
        if (nullable) {
            return true;
        }
        throw new SfaException("Column " + cursor.getColumnName(columnIndex) + " is null");
    }

    /**
     * Trimmed text; an empty text counts as null.
     */
    private static String getText(Cursor cursor, int columnIndex, boolean nullable) throws SfaException {
        if (isNull(cursor, columnIndex, nullable)) {
            return null;
        }
        // getString is not null here, since isNull has already returned false.
        String text = cursor.getString(columnIndex).trim();
        if (!text.isEmpty()) {
            return text;
        }
        // For a non-nullable read, an empty text is an error of its own, with its own message.
        if (nullable) {
            return null;
        }
        throw new SfaException("Column " + cursor.getColumnName(columnIndex) + " is empty");
    }

    private static SfaException invalid(Cursor cursor, int columnIndex, String typeName, Exception cause) {
        SfaException exception = new SfaException("Column " + cursor.getColumnName(columnIndex)
                + " does not hold a " + typeName + ": " + cursor.getString(columnIndex));
        // initCause keeps the parse error in the stack trace beneath the column message.
        exception.initCause(cause);
        return exception;
    }
}
