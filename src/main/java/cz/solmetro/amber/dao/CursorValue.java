/*
 * Wraps SQL text as a lazily evaluated Cursor: each value() call renders the text, logs it at
 * debug level and runs it as a SELECT on whichever database DbAdapter resolves at that moment.
 */
package cz.solmetro.amber.dao;

import android.database.Cursor;
import android.util.Log;

import com.j256.ormlite.stmt.StatementBuilder;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;

public final class CursorValue implements Value<Cursor>
{
    private final Text select;

    public CursorValue(final Text text)
    {
        select = text;
    }

    @Override
    public Cursor value() throws Exception
    {
        String sql = select.asString();
        Log.d("SQL command",sql);
        return DbAdapter.getInstance().getDb().getCursor(sql,StatementBuilder.StatementType.SELECT);
    }
}
