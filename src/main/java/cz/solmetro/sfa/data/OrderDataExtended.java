/*
 * Finds the ids of orders that match an OrderFilterExtended. getByFilter builds a SelectCommand
 * that joins orders to their activity and customer, adds an equality condition for each filter
 * field that is set, an ordering and an optional row limit, then reads the OrderId alias from the
 * result. convertDate separately parses database date text in SQL_DATE_FORMAT.
 */
package cz.solmetro.sfa.data;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.SelectCommand;
import cz.solmetro.amber.dao.WhereClause;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.sfa.filters.OrderFilterExtended;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class OrderDataExtended {
	
	/**
	 * Text pattern with six fractional-second digits, used by convertDate.
	 */
	public static final String SQL_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSSSSS";
	
	public final UUID orderId;
	
	public OrderDataExtended(UUID orderId) {
		this.orderId = orderId; 
	}

	/**
	 * Defaults to ordering by the activity's realization_date, newest first.
	 */
	public static List<OrderDataExtended> getByFilter(OrderFilterExtended filter) {
		
		return getByFilter(filter, SortingOrder.ActivityRealizationEndDesc);
	}
	
	public static List<OrderDataExtended> getByFilter(OrderFilterExtended filter, 
			SortingOrder sortingOrder) {
 
		// tblOrder is the base table. tblActivitySfa joins on its id to tblOrder.activity_id, and
		// tblCustomer joins on its id to tblActivitySfa.customer_id, which makes the customer
		// filter column reachable.
		SelectCommand commnad = new SelectCommand();
		commnad.addColumn("tblOrder", "id", "OrderId");
		commnad.addJoin("tblOrder");
		commnad.addJoin("tblActivitySfa", "id", "tblOrder", "activity_id");
		commnad.addJoin("tblCustomer", "id", "tblActivitySfa", "customer_id");
		
		// A null filter field adds no condition, so with all three null every order is listed,
		// subject only to the limit.
		if (filter.customerId != null) {
			
			commnad.addWhere("tblActivitySfa", "customer_id", WhereClause.Operator.EQUAL, filter.customerId);
		}
		
		if (filter.state != null) {
			commnad.addWhere("tblOrder", "state", WhereClause.Operator.EQUAL, filter.state);
		}
		
		if (filter.typeId != null) {
			commnad.addWhere("tblOrder", "type_id", WhereClause.Operator.EQUAL, filter.typeId);
		}
		
		// A null sortingOrder matches neither branch and adds no ORDER BY, which leaves row order
		// to SQLite.
		if (sortingOrder == SortingOrder.ActivityRealizationEndDesc) {
			commnad.addOrder("tblActivitySfa", "realization_date", "DESC");
		}
		else if (sortingOrder == SortingOrder.OrderPlacementDateDesc) {
			commnad.addOrder("tblOrder", "placement_date", "DESC");
		}
		
		if (filter.limitRows != null) {
			commnad.setLimit(filter.limitRows);
		}
		
		List<OrderDataExtended> result = new ArrayList<OrderDataExtended>();
		
		SQLiteDatabase db = DbAdapter.getInstance().getDb().getReadableDatabase();
		Cursor cursor = db.rawQuery(commnad.createQuery(), new String[0]);
		try {
		cursor.moveToFirst();
		
		while(!cursor.isAfterLast())
		{		
			// Finds the column by the "OrderId" alias set in addColumn, so its position in the
			// query does not matter. The text must be a valid UUID, or fromString throws.
			result.add(new OrderDataExtended(UUID.fromString((cursor.getString(cursor.getColumnIndex("OrderId"))))));
			cursor.moveToNext();
		}
		} finally {
			cursor.close();
		}
		
		return result;
	}

	/**
	 * 	Convert String to Date.
	 * 
	 *  If string contain invalid format, SQLException will be raised
	 * 
	 * @param date String that contain date.
	 * @return Converted date from string
	 * @throws android.database.SQLException if date cannot be parsed in proposed format.
	 */
    public static Date convertDate(String date) {
        
    	// A new formatter is created on each call, so no SimpleDateFormat state is shared between
    	// calls or threads. It uses the device's default locale.
    	DateFormat formatter = new SimpleDateFormat(SQL_DATE_FORMAT, Locale.getDefault());  
        
    	try {

        	return formatter.parse(date);

        } catch (ParseException e) {
        	
        	LogMessage.logException(e);
            throw new SQLException("Error: cannot parse string to date '" + date + "'");
        }
    }
        
	/**
	 * Selects which column getByFilter sorts by, in descending order.
	 */
	public enum SortingOrder {
		ActivityRealizationEndDesc,
		OrderPlacementDateDesc
	}
}
