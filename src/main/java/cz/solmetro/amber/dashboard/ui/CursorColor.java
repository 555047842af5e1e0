/*
 * Picks a color for the current cursor row by parsing the text in one column, or uses a default
 * when that text is not usable. The column is given either as a fixed index or as a name looked up
 * on each call. The default comes either from a color string or from a color resource read through
 * a Context.
 */
package cz.solmetro.amber.dashboard.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.LogMessage;

public class CursorColor implements Function<Cursor, Integer> {

    private final Function<Cursor, Integer> column;
    private final Value<Integer> def;

    public CursorColor(Value<Context> context, int column, int def) {
        this(column, () -> ContextCompat.getColor(context.value(), def));
    }

    public CursorColor(int column, String def) {
        this(column, () -> Color.parseColor(def));
    }

    public CursorColor(int column, Value<Integer> def) {
        this(cursor -> column, def);
    }

    public CursorColor(Value<Context> context, String column, int def) {
        this(column, () -> ContextCompat.getColor(context.value(), def));
    }

    public CursorColor(String column, String def) {
        this(column, () -> Color.parseColor(def));
    }

    public CursorColor(String column, Value<Integer> def) {
        this(cursor -> cursor.getColumnIndex(column), def);
    }

    private CursorColor(Function<Cursor, Integer> column, Value<Integer> def) {
        this.column = column;
        this.def = def;
    }

    @Override
    public Integer apply(Cursor cursor) throws Exception {
        // The default is evaluated on every call, even when the column supplies a color, so an
        // invalid default string fails here.
        int defaultColor = this.def.value();
        int columnIndex = column.apply(cursor);

        // A missing column (-1), a null value or empty text keeps the default, and an unparseable
        // string is logged and also keeps it.
        if (columnIndex != -1)
        {
            if (!cursor.isNull(columnIndex))
            {
                String customColor = cursor.getString(columnIndex);

                if (!customColor.isEmpty())
                {
                    try {
                        defaultColor = Color.parseColor(customColor);
                    } catch (Exception e) {
                        LogMessage.logWarning("Cannot parse color " + customColor + " for column " + column);
                    }
                }
            }
        }

        return defaultColor;
    }
}
