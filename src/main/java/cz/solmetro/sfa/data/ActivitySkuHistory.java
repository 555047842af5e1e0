/*
 * Reads up to three earlier presence records of one SKU for a customer and store check from the
 * local SQLite database, newest first. getHistory builds a SelectCommand that joins activities to
 * their SKU rows and store-check rows. It runs the query raw and maps each cursor row through the
 * constructor.
 */
package cz.solmetro.sfa.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.SelectCommand;
import cz.solmetro.amber.dao.WhereClause;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.sfa.entities.ActivityState;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ActivitySkuHistory {
	public final Date activity_date;
	public final Boolean is_present;
	public final UUID shelf_state_id;
	
	/**
	 * activity_date is the stored long, converted to a Date through SfaDate.
	 */
	public ActivitySkuHistory(long activity_date, Boolean is_present, UUID shelf_state_id) {
		this.activity_date = new SfaDate(activity_date).toDate();
		this.is_present = is_present;
		this.shelf_state_id = shelf_state_id;
	}
	
	/**
	 * Keeps only realized activities of the customer, other than exclude_id, realized on or before
	 * date, with active SKU rows and a matching store check. Results are ordered by
	 * realization_begin descending and cut to three.
	 */
	public static List<ActivitySkuHistory> getHistory(UUID customer_id, UUID sku_id, UUID store_check_id, UUID exclude_id, SfaDate date) {
		SelectCommand select = new SelectCommand();
		select.addColumn("tblActivitySfa", "realization_date", "Date");
		select.addColumn("tblActivitySku", "is_present", "Present");
		select.addColumn("tblActivitySku", "shelf_state_id", "ShelfStateId");

		select.addJoin("tblActivitySfa");
		// The sku_id condition sits in the join's ON part rather than in the WHERE clause.
		select.addLeftJoin("tblActivitySku", "activity_id", "tblActivitySfa", "id", "AND (" + "tblActivitySku" + ".sku_id = '" + sku_id + "')");
		select.addLeftJoin("tblActivityStoreCheck", "id", "tblActivitySku", "activity_store_check_id");
		
		select.addWhere("tblActivitySfa", "customer_id", WhereClause.Operator.EQUAL, customer_id);
		select.addWhere("tblActivitySfa", "state", WhereClause.Operator.EQUAL, ActivityState.REALIZED.getValue());
		select.addWhere("tblActivitySfa", "id", WhereClause.Operator.NOT_EQUAL, exclude_id);
		select.addWhere("tblActivitySku", "state", WhereClause.Operator.EQUAL, EntityState.Active.getValue());
		select.addWhere("tblActivityStoreCheck", "store_check_id", WhereClause.Operator.EQUAL, store_check_id);

		// Limits to activities whose scenario has an active step ('A') with one of the three
		// listed step definition ids.
		String scenarioConstraint = "(scenario_definition_id IN (" +
				"SELECT id FROM tblScenario WHERE id IN (" +
				"SELECT scenario_id FROM tblScenarioStep WHERE " +
					"state = 'A' AND step_definition_id IN (" +
					"SELECT id FROM tblScenarioStepDefinition WHERE " +
						"id = '3a49ccb0-c101-4a8a-949f-2cd0dd6d9719' OR " +
						"id = '958756a3-4974-4a94-afbd-0c765c77bdc8' OR " +
						"id = 'ade459a4-ccb3-421d-9024-e5b7acc71345' " +
					") " +
			")))";
		
		select.addWhere(scenarioConstraint);
		select.addWhere("tblActivitySfa", "realization_date", WhereClause.Operator.LESS_THAN_OR_EQUAL, date);
		select.addOrder("tblActivitySfa", "realization_begin", "DESC");
		
		select.setLimit(3L);
		
		List<ActivitySkuHistory> list = new ArrayList<ActivitySkuHistory>();

		SQLiteDatabase db = DbAdapter.getInstance().getDb().getReadableDatabase();
		String query = select.createQuery();
		Log.d("ActivitySkuHistory", query);
		Cursor c = db.rawQuery(query, new String[0]);
		
		// On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and an empty list is returned.
		c.moveToFirst();
		int dIndex = c.getColumnIndex("Date");
		int pIndex = c.getColumnIndex("Present");
		int sIndex = c.getColumnIndex("ShelfStateId");

		while (!c.isAfterLast()) {
			long d = c.getLong(dIndex);
			// Presence is stored as an integer: above 0 is true, 0 is false, and SQL NULL stays
			// null.
			Boolean p = c.isNull(pIndex) ? null : c.getInt(pIndex) > 0;
			UUID s = c.isNull(sIndex) ? null : UUID.fromString(c.getString(sIndex));
			list.add(new ActivitySkuHistory(d, p, s));
			
			c.moveToNext();
		}
		c.close();
		
		return list;
	}
}
