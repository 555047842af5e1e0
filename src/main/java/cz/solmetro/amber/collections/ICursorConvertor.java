/*
 * Turns the cursor's current row into one value; CollectionBase calls it once per row.
 */
package cz.solmetro.amber.collections;

import android.database.Cursor;

public interface ICursorConvertor<T> {
	T convert(Cursor cursor);
}
