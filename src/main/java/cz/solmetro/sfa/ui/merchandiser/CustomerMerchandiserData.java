/*
 * Holds the display fields of one customer-merchandiser link and loads them for all links at once.
 * getCustomerMerchandiserData builds a select over the link table, left-joins the customer,
 * merchandiser and service tables, runs it on the readable database and returns a map from link id
 * to a data object.
 */
package cz.solmetro.sfa.ui.merchandiser;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.SelectCommand;
import cz.solmetro.amber.utils.CursorUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CustomerMerchandiserData {
	public String customerName;
	public String customerCity;
	public String customerStreet;
	public String merchandiserFirstName;
	public String merchandiserLastName;
	public String service;

	public CustomerMerchandiserData(String customerName, String customerCity, String customerStreet,
			String merchandiserFirstName, String merchandiserLastName, String service) {
		super();
		this.customerName = customerName;
		this.customerCity = customerCity;
		this.customerStreet = customerStreet;
		this.merchandiserFirstName = merchandiserFirstName;
		this.merchandiserLastName = merchandiserLastName;
		this.service = service;
	}

	public static Map<UUID, CustomerMerchandiserData> getCustomerMerchandiserData() {
		SelectCommand command = new SelectCommand();
		// @formatter:off
		command.addColumn("tblCustomerMerchandiser", "id", "id");
		// Column order matters: the loop reads the cursor by position, 0 for the id and 1 to 6 for
		// these fields in this order.
		command.addColumn("tblCustomer", "name", "customerName");
		command.addColumn("tblCustomer", "city", "customerCity");
		command.addColumn("tblCustomer", "street", "customerStreet");
		command.addColumn("tblMerchandiser", "first_name", "merchandiserFirstName");
		command.addColumn("tblMerchandiser", "last_name", "merchandiserLastName");
		command.addColumn("tblMerchandisingService", "name", "service");
		command.addJoin("tblCustomerMerchandiser");
		// Left joins keep a link even when its customer, merchandiser or service row is missing,
		// so such fields come back as SQL NULL.
		command.addLeftJoin("tblCustomer", "id", "tblCustomerMerchandiser", "customer_id");
		command.addLeftJoin("tblMerchandiser", "id", "tblCustomerMerchandiser", "merchandiser_id");
		command.addLeftJoin("tblMerchandisingService", "id", "tblCustomerMerchandiser", "merchandising_service_id");
		// @formatter:on

		Map<UUID, CustomerMerchandiserData> data = new HashMap<UUID, CustomerMerchandiserData>();
		SQLiteDatabase database = DbAdapter.getInstance().getDb().getReadableDatabase();
		// The query has no parameters, so an empty argument array is passed.
		Cursor cursor = database.rawQuery(command.createQuery(), new String[] {});
		try {
		// Iterates from the first row until past the last; an empty result never enters the loop
		// and yields an empty map.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			try {
				// The id is parsed as a UUID, so a malformed id throws IllegalArgumentException; a
				// repeated id overwrites the earlier entry.
				data.put(
					UUID.fromString(CursorUtils.getString(cursor, 0, false)),
					new CustomerMerchandiserData(
						CursorUtils.getString(cursor, 1, false),
						CursorUtils.getString(cursor, 2, false),
						CursorUtils.getString(cursor, 3, false),
						CursorUtils.getString(cursor, 4, false),
						CursorUtils.getString(cursor, 5, false),
						CursorUtils.getString(cursor, 6, false)
					)
				);
			}
			catch (SfaException e) {
				// Read failures are rethrown as unchecked SQLException so callers need no checked
				// handling.
				throw new SQLException(e.getMessage());
			}
			cursor.moveToNext();
		}
		} finally {
			// Closing in finally releases the cursor even when a read fails and SQLException is
			// thrown.
			cursor.close();
		}
		return data;
	}
}
