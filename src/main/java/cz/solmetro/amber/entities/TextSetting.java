/*
 * Reads a text setting as the value_string column of the tblSetting row whose id is the given
 * UUID. The UUID comes from a Value that is evaluated each time asString is called.
 */
package cz.solmetro.amber.entities;

import android.database.Cursor;

import com.j256.ormlite.stmt.StatementBuilder;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.dao.DbAdapter;

import java.util.UUID;

public final class TextSetting implements Text {
	
	private final Value<UUID> setting;
	
	public TextSetting(String setting) {
		// Parsing is deferred, so a malformed string fails in asString rather than in the
		// constructor.
		this(() -> UUID.fromString(setting));
	}
	
	public TextSetting(UUID setting) {
		this(() -> setting);
	}
	
	public TextSetting(Value<UUID> setting) {
		this.setting = setting;
	}

	@Override
	public String asString() throws Exception {
		final DbAdapter db = DbAdapter.getInstance();

		// The id is written straight into the SQL. Try-with-resources closes the cursor on every
		// path.
		try (Cursor cursor = db.getDb().getCursor(String.format("SELECT value_string FROM tblSetting WHERE id = '%s'", setting.value()), StatementBuilder.StatementType.SELECT)) {
			// Only the first row is read; when no row exists an Exception naming the id is thrown.
			if (cursor.moveToFirst()) {
				return cursor.getString(0);
			} else {
				throw new Exception(String.format("Setting '%s' does not exists", setting.value()));
			}
		} 
	}
}
