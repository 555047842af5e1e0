/*
 * load opens a cursor through CursorValue, rewinds it and walks every row, passing each to the
 * Conversion and collecting the results in a new ArrayList. Try-with-resources closes the cursor
 * even when a conversion throws; in that case the exception propagates and no list is returned.
 */
package cz.solmetro.amber.dao.sql;

import android.database.Cursor;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.dao.CursorValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the query on the current database at every load and turns each row into an item, in the
 * order of the rows.
 */
public final class ListOutcome<T> implements Outcome<List<T>> {

    /**
     * Makes one item from the row the cursor stands on; it must not move the cursor.
     */
    public interface Conversion<T> {
        T create(Cursor cursor) throws Exception;
    }

    private final Text query;
    private final Conversion<T> conversion;

    public ListOutcome(final Text query, final Conversion<T> conversion) {
        this.query = query;
        this.conversion = conversion;
    }

    @Override
    public List<T> load() throws Exception {
        final List<T> result = new ArrayList<>();
        try (Cursor cursor = new CursorValue(this.query).value()) {
            // The database layer hands the cursor over already on its first row.
            cursor.moveToPosition(-1);
            // moveToNext from position -1 lands on row 0, so the first row is not skipped. An
            // empty result gives an empty list, never null.
            while (cursor.moveToNext()) {
                // If create moved the cursor, this loop would skip or repeat rows.
                result.add(this.conversion.create(cursor));
            }
        }
        return result;
    }
}
