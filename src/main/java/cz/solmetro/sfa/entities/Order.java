/*
 * Order entity that adds an inventory status id to OrderBase. A new order takes the first status
 * from InventoryStatusesForOrder; setInventoryStatusId passes the old and new value to
 * requestUpload; createCopy2 carries the status into a copy only while that status is active.
 * checkItemsPositions counts this order's items per position in tblOrderItem with raw SQL and logs
 * a warning for each position used more than once.
 */
package cz.solmetro.sfa.entities;

import android.database.Cursor;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.collection.ListOf;
import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.utils.CursorUtils;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.base.OrderBase;
import cz.solmetro.sfa.entities.emco.InventoryStatus;
import cz.solmetro.sfa.entities.emco.InventoryStatusesForOrder;

import flexjson.JSON;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblOrder")
public class Order extends OrderBase
{
	public static class Fields extends UploadableEntity.Fields
	{
		public static final String INVENTORY_STATUS_ID = "inventory_status_id";
	}
	
	private static final long serialVersionUID = 2253973202869537215L;
	
	@DatabaseField(columnName = Fields.INVENTORY_STATUS_ID)
	private UUID inventoryStatusId;
	
	public Order()
	{
		super();
	}
	
	public Order(final User user, final ActivitySfa activity) throws Exception
	{
		super(user, activity);
		
		// If the list is empty the id stays null, and getInventoryStatus later loads with a null
		// id.
		final List<InventoryStatus> statuses = new ListOf<InventoryStatus>(new InventoryStatusesForOrder());
		
		if (statuses.size() > 0)
		{
			inventoryStatusId = statuses.get(0).getId();
		}
	}
	
	//INVENTORY_STATUS_ID
	@JSON(include = true)
	public UUID getInventoryStatusId()
	{
		return inventoryStatusId;
	}
	
	@JSON(include = false)
	public InventoryStatus getInventoryStatus()
	{
		return getDao(InventoryStatus.class).load(inventoryStatusId);
	}
	
	public void setInventoryStatusId(final UUID inventoryStatusId)
	{
		// The old value must be captured before the assignment, since requestUpload receives both
		// values.
		final UUID prev = this.inventoryStatusId;
		
		this.inventoryStatusId = inventoryStatusId;
		
		this.requestUpload(prev, inventoryStatusId);
	}
	//--INVENTORY_STATUS_ID
	
	@Override
	protected void createCopy2(final Order result)
	{
		// A null id or an inactive status leaves the copy without a status; getInventoryStatus is
		// called twice, so the DAO loads twice.
		if (this.getInventoryStatus() != null && this.getInventoryStatus().getState() == EntityState.Active)
		{
		    result.setInventoryStatusId(this.getInventoryStatusId());
		}
	}
	
	////UTILS
	
	@Override
	public void updateFromJson(final JSONObject json) throws JSONException, SQLException, SfaException
	{
		super.updateFromJson(json);
		
        this.inventoryStatusId = JsonUtility.GetUUID(json, "InventoryStatusId", true);
	}
	
	public void checkItemsPositions()
	{
		try
		{
			// Groups this order's items by position; a group count above 1 means that position is
			// repeated.
			String query = 
					"    SELECT (oi.position), COUNT(*) " +
					"    FROM tblOrderItem oi " +
					"    WHERE oi.order_id = '" + this.getId() + "' " +
					"    GROUP BY oi.position";
			
			Cursor cursor = DbAdapter.getInstance().getDb().getReadableDatabase().rawQuery(query, new String[]{});
			try {
			// An order with no items gives an empty cursor and the loop is skipped.
			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					Integer position = CursorUtils.getInteger(cursor, 0, false);
					Integer count = CursorUtils.getInteger(cursor, 1, false);
					
					if (count > 1)
					{
						LogMessage.logWarning("EMCO", "Duplicate position " + position + " in order " + getId());
					}
					
					cursor.moveToNext();
				}
			}
			} finally {
				// The cursor is closed even when reading a row fails.
				cursor.close();
			}
		}
		catch (SfaException e)
		{
			LogMessage.logException(e);
		}
	}
}
