/*
 * Builds a Cursor-to-String function for one column of the current row: a per-row NULL test on
 * that column, the null-case function and the regular value function are handed to Alternative,
 * and FunctionWrap exposes the result as a single function.
 */
package cz.solmetro.amber.ui.base.controls.text.cursor;

import android.database.Cursor;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.function.FunctionWrap;
import cz.solmetro.amber.ui.base.controls.text.Alternative;

public class NullAlternative extends FunctionWrap<Cursor, String> {

    public NullAlternative(String name, Function<Cursor, String> value) {
        // The column index is looked up by name each time the function is applied, not once at
        // construction.
        this(cursor -> cursor.getColumnIndex(name), value);
    }

    public NullAlternative(Function<Cursor, Integer> index, Function<Cursor, String> value) {
        // When no null-case function is given, it always yields an empty string for the row.
        this(index, value, (cursor) -> "");
    }

    public NullAlternative(String name, Function<Cursor, String> value,
                           Function<Cursor, String> nullValue) {
        this(cursor -> cursor.getColumnIndex(name), value, nullValue);
    }

    public NullAlternative(Function<Cursor, Integer> index, Function<Cursor, String> value,
                           Function<Cursor, String> nullValue) {
        // The condition comes first, then nullValue, then value.
        super(new Alternative<>(cursor -> cursor.isNull(index.apply(cursor).intValue()), nullValue,
                value));
    }
}
