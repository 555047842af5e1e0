/*
 * Resolves a dashboard location code to its UUID by running the DashboardLocationQuery built from
 * that code and reading the id from the first result row.
 */
package cz.solmetro.amber.dashboard.ui;

import android.database.Cursor;

import com.j256.ormlite.stmt.StatementBuilder;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.dao.DbAdapter;

import java.util.UUID;

public class DashboardLocationIdByCode implements Value<UUID> {
    private final Text query;

    public DashboardLocationIdByCode(Text query) {
        this.query = new DashboardLocationQuery(query);
    }

    @Override
    public UUID value() throws Exception {
        try (final Cursor cursor = DbAdapter.getInstance().getDb().getCursor(this.query.asString(), StatementBuilder.StatementType.SELECT)) {
            // When no row matches, this throws with the query text in the message;
            // try-with-resources closes the cursor in both cases.
            if (cursor.moveToFirst())
                return UUID.fromString(cursor.getString(0));
            else
                throw new Exception("Cannot find dashboard location with query " + this.query.asString());
        }
    }
}
