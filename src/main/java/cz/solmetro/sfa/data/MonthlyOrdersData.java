/*
 * Builds a per-day summary of one calendar month. A single SQL query lists each day of the month
 * from tblCalendarDay and left-joins that day's counts of realized activities, split by retail and
 * wholesale customer, together with counts of transfer and direct orders and their total prices
 * without VAT. getData runs the query on the default database and returns one immutable row per
 * day, newest day first.
 */
package cz.solmetro.sfa.data;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.utils.CursorUtils;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.OrderState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MonthlyOrdersData implements Serializable {

	private static final long serialVersionUID = -989905713565029158L;
	
	public final int day;
	/**
	 * Boxed types because days with no matching activity get null from the left join.
	 */
	public final Integer retailActivities; 
	public final Integer wholesaleActivities; 
	
	public final Integer directOrders; 
	public final Integer transferOrders; 
	
	public final Double directOrderValue;
	public final Double transferOrderValue;

	/**
	 * Parameter order, with transfer before direct, follows the query's columns 3 to 6 rather than
	 * the field order.
	 */
	public MonthlyOrdersData(
			int day, 
			Integer retailActivities, 
			Integer wholesaleActivities,
			Integer transferOrders,
			Integer directOrders,
			Double transferOrderValue,
			Double directOrderValue) {
		
		this.day = day;
		
		this.retailActivities = retailActivities;
		this.wholesaleActivities = wholesaleActivities;
		
		this.directOrders = directOrders;
		this.transferOrders = transferOrders;
		
		this.directOrderValue = directOrderValue;
		this.transferOrderValue = transferOrderValue;
	}

	public static List<MonthlyOrdersData> getData(int year, int month) {
				
		User user = User.getCurrent();
		StringBuilder sqlBuilder = new StringBuilder();
		List<MonthlyOrdersData> result = new ArrayList<MonthlyOrdersData>();

			// The inner query keeps realized activities of the given year and month; the month is
			// padded to two digits to match strftime('%m'). It filters by performer only when a
			// current user exists and inner-joins customers and orders in realized, confirmed or
			// delivered state, so activities without such an order are not counted. It groups by
			// the two-digit day, which is cast to int to meet calendar_date % 100. Counts use
			// distinct ids because an activity repeats once per order row.
			sqlBuilder.append("SELECT DISTINCT cd.calendar_date % 100 as day_in_month," +
					"aco.retail_activities, " +
					"aco.wholesale_activities, " +
					"aco.transfer_orders, " +
					"aco.direct_orders, " +
					"aco.transfer_orders_value, " +
					"aco.direct_orders_value ") // COLUMNS

				.append("FROM tblCalendarDay cd ")

				.append("LEFT JOIN ( ")
				.append("SELECT " +
						" strftime('%d', a.realization_begin) as d," +
						" count(distinct case c.is_wholesaler when 0 then a.id else null end) as retail_activities," +
						" count(distinct case c.is_wholesaler when 1 then a.id else null end) as wholesale_activities, ")
						.append("count(distinct case o.type_id when '" + CatalogContainer.OrderTypes.Transfer + "'" +
								"\tthen o.id else null end) as transfer_orders, ")
								.append("count(distinct case o.type_id when '" + CatalogContainer.OrderTypes.Direct + "'" +
										"\tthen o.id else null end) as direct_orders, ")
																		
										.append("sum(case o.type_id when '" + CatalogContainer.OrderTypes.Transfer + "'" +
												"\tthen o.total_price_without_vat else 0 end) as transfer_orders_value, ")
										
												.append("sum(case o.type_id when '" + CatalogContainer.OrderTypes.Direct + "'" +
														"\tthen o.total_price_without_vat else 0 end) as direct_orders_value ")
														
														.append("FROM tblActivitySfa a ")
														.append("JOIN tblCustomer c ON a.customer_id = c.id ")
														.append("JOIN tblOrder o ON (o.activity_id = a.id AND " + 
																"(O.state = '" +OrderState.REALIZED.getValue()+"' " +
																"OR O.state = '" +OrderState.CONFIRMED.getValue()+"' " +
																"OR O.state = '" +OrderState.DELIVERED.getValue()+"'))" +
																" ")				
																.append("WHERE strftime('%Y', a.realization_begin) = '" + String.valueOf(year) + "' " +
																		"AND strftime('%m', a.realization_begin) = '" + (month < 10 ? "0" + String.valueOf(month) :
																			String.valueOf(month)) + "' ")
																			.append("AND a.state = '" + ActivityState.REALIZED.getValue() + "' ")										
																			.append((user != null ? "AND a.performed_by_id = '" + user.getId().toString() + "' " : "") )
																			.append("GROUP BY strftime('%d', a.realization_begin)")
																			.append(") as aco ON cast(aco.d as int) = cd.calendar_date % 100 ")
																			.append("WHERE cd.calendar_date > " + createStringDate(year, month) + " " +
																					"AND cd.calendar_date < " + createStringDate(year, month + 1) + " ")
																					.append("ORDER BY cd.calendar_date desc ");

		SQLiteDatabase db = DbAdapter.getInstance().getDb().getReadableDatabase();

		Cursor cursor = db.rawQuery(sqlBuilder.toString(), new String[0]);
		try {
		// Reading starts at the first row and stops past the last, so a range with no calendar
		// days yields an empty list.
		cursor.moveToFirst();
		Log.i(MonthlyOrdersData.class.getSimpleName(), sqlBuilder.toString());
		while(!cursor.isAfterLast()) {
			try {
				// Column 0, the day, is read with false and the aggregate columns with true,
				// matching the left join that leaves them null on days without activity. An
				// SfaException is rethrown as Android's SQLException, and the finally block still
				// closes the cursor.
				result.add(
						new MonthlyOrdersData(
								CursorUtils.getInteger(cursor, 0, false),
								CursorUtils.getInteger(cursor, 1, true),
								CursorUtils.getInteger(cursor, 2, true),
								CursorUtils.getInteger(cursor, 3, true),
								CursorUtils.getInteger(cursor, 4, true),
								CursorUtils.getDouble(cursor, 5, true),
								CursorUtils.getDouble(cursor, 6, true)));
			} catch (SfaException e) { 
				throw new android.database.SQLException(e.getMessage());
			}         	
			cursor.moveToNext();
		}
		} finally {
			cursor.close();
		}

		return result;
	}

	/**
	 * Produces the year, a two-digit month and "00", so month 3 of year Y gives Y followed by
	 * "0300". getData uses month and month + 1 as exclusive bounds, so only that month's days 01
	 * to 31 pass. Month 12 gives Y followed by "1300", which is still above every December day.
	 */
	private static String createStringDate(int year, int month) {

		return String.valueOf(year) +
				(month < 10 ? "0" + String.valueOf(month) : String.valueOf(month)) +
				"00";
	}
}
