/*
 * Loads a collection from the database: subclasses supply the SELECT text through createSelect and
 * turn a cursor row into an item through createDataItem, and loadData runs the query and appends
 * one item per row.
 */
package cz.solmetro.sfa.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cz.solmetro.amber.collections.CollectionBase;
import cz.solmetro.amber.dao.DbAdapter;

public abstract class DataBase<T> extends CollectionBase<T> {
			
	private static final long serialVersionUID = -4392783840794169811L;
	
	protected void loadData() {
			
		Cursor cursor = getCursor();
		
		// Rows are appended in cursor order after whatever the collection already holds; nothing
		// is cleared first.
		while(cursor.moveToNext()) {
			this.add(createDataItem(cursor));
		}
		
		cursor.close();
	}

	private Cursor getCursor() {
		
		String sql = createSelect();
		
		SQLiteDatabase db = DbAdapter.getInstance().getDb().getReadableDatabase();		
		Cursor cursor = db.rawQuery(sql, new String[0]);
		
		return cursor;
	}
	
	protected abstract String createSelect();
	protected abstract T createDataItem(Cursor cursor);

}
