/*
 * load opens a cursor, checks the first row and column, and read picks the Cursor getter that
 * matches the requested class. The Class is then used to cast the value, so the caller gets the
 * type it asked for without an unchecked cast. The cursor is closed on every path, including the
 * null and exception returns.
 */
package cz.solmetro.amber.dao.sql;

import android.database.Cursor;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.dao.CursorValue;

import java.util.UUID;

/**
 * The first column of the first row of the query, read as the given type (Integer, Long, Double,
 * Boolean, String or UUID). No row or a NULL column gives null.
 */
public final class SingleOutcome<T> implements Outcome<T> {

    private final Text query;
    private final Class<T> type;

    public SingleOutcome(final Text query, final Class<T> type) {
        this.query = query;
        this.type = type;
    }

    @Override
    public T load() throws Exception {
        try (Cursor cursor = new CursorValue(this.query).value()) {
            // moveToFirst is false for an empty result. The NULL check comes before any getter, so
            // a missing value returns null rather than going through getInt or getString.
            if (!cursor.moveToFirst() || cursor.isNull(0)) {
                return null;
            }
            return this.type.cast(read(cursor));
        }
    }

    private Object read(final Cursor cursor) {
        if (this.type == Integer.class) {
            return cursor.getInt(0);
        } else if (this.type == Long.class) {
            return cursor.getLong(0);
        } else if (this.type == Double.class) {
            return cursor.getDouble(0);
        } else if (this.type == Boolean.class) {
            // Any nonzero integer is true and 0 is false.
            return cursor.getInt(0) != 0;
        } else if (this.type == String.class) {
            return cursor.getString(0);
        } else if (this.type == UUID.class) {
            // The column must hold a UUID in text form; otherwise UUID.fromString throws
            // IllegalArgumentException out of load.
            return UUID.fromString(cursor.getString(0));
        }
        // An unsupported class is only detected when load runs, not when the outcome is
        // constructed.
        throw new IllegalArgumentException("Unsupported type of single outcome: " + this.type.getName());
    }
}
