/*
 * Resolves a scanned text to one item of an activity inventory, or passes the scan on to the next
 * handler in the chain. Matches are tried in a fixed order, each ignoring case, and the first hit
 * wins: inventory number, then serial number, then SKU code across all items, and finally a query
 * on package EANs. A match calls the callback with this result type and the item id. An ambiguous
 * EAN or no match at all hands the scan to next.
 */
package cz.solmetro.sfa.ui.activityinventory;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.barcodescanner.ScanResult;
import cz.solmetro.amber.barcodescanner.ScanResultArgs;
import cz.solmetro.amber.dao.queryclauses.ColumnClause;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.FromClause;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.JoinClause;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.DataProvider;
import cz.solmetro.sfa.entities.ActivityInventory;
import cz.solmetro.sfa.entities.ActivityInventoryItem;

import java.util.List;
import java.util.UUID;

public final class InventoryScanResult implements ScanResult{
	/**
	 * Marks callback bundles produced here so receivers can tell them from other scan result
	 * types.
	 */
	public static final String RESULT_TYPE = "cz.solmetro.sfa.ui.activityinventory.InventoryScanResult.ActivityInventoryId";
	private static final long serialVersionUID = 1L;

	private final UUID activityInventoryId;
	/**
	 * Handler called when this one cannot resolve the text to a single item.
	 */
	private final ScanResult next;
	
	public InventoryScanResult(UUID activityInventoryId, ScanResult next) {
		this.activityInventoryId = activityInventoryId;
		this.next = next;
	}

	@Override
	public void onScanned(Activity activity, String text, Procedure<Bundle> callback)
			throws Exception {
		Application application = (Application)activity.getApplication();
		// The inventory is loaded again on each scan, so items added since construction are
		// included.
		ActivityInventory activityInventory = application.getDao(ActivityInventory.class).load(activityInventoryId);
		
		List<ActivityInventoryItem> items = activityInventory.getItems();
			
		for(ActivityInventoryItem i: items){
			if(i.getInventoryNumber().equalsIgnoreCase(text)){
				Bundle data = new ScanResultArgs(RESULT_TYPE, i.getId()).asBundle();
				callback.execute(data);
				return;
			}
		}
		for(ActivityInventoryItem i: items){
			if(i.getSerialNumber().equalsIgnoreCase(text)){
				Bundle data = new ScanResultArgs(RESULT_TYPE, i.getId()).asBundle();
				callback.execute(data);
				return;
			}
		}
		for(ActivityInventoryItem i: items){
			if(i.getSku().getCode().equalsIgnoreCase(text)){
				Bundle data = new ScanResultArgs(RESULT_TYPE, i.getId()).asBundle();
				callback.execute(data);
				return;
			}
		}
		// fall back to matching the scanned text against package EANs
		IClause[] clauses = new IClause[] {
			new ColumnClause("tblActivityInventoryItem", "id"),
			new FromClause("tblActivityInventoryItem"),
			new JoinClause("tblSku", "id", "tblActivityInventoryItem", "sku_id"),
			new JoinClause("tblSkuPackage", "sku_id", "tblSku", "id"),
			new EqualFilter("tblActivityInventoryItem", "activity_inventory_id", activityInventoryId),
			new EqualFilter("tblActivityInventoryItem", "state", Character.valueOf(EntityState.Active.getValue())),
			new EqualFilter("tblSkuPackage", "ean", text),
			new EqualFilter("tblSku", "state", Character.valueOf(EntityState.Active.getValue())),
			new EqualFilter("tblSkuPackage", "state", Character.valueOf(EntityState.Active.getValue()))
		};
		
		DataProvider dataLoader = new DataProvider(clauses, null);
		try(Cursor cursor = dataLoader.load()) {
			// Two or more rows mean the EAN fits several items; the user gets a toast, and because
			// there is no return the scan still goes on to next.
			if (cursor.getCount() > 1) {
				ScreenUtils.showToast(activity, activity.getString(R.string.more_sku_code_found, text));
			}
			else if (cursor.getCount() != 0) {
				// Column 0 holds the item id selected by the ColumnClause.
				String id = cursor.getString(0);
				Bundle data = new ScanResultArgs(RESULT_TYPE, UUID.fromString(id)).asBundle();
				callback.execute(data);
				return;
			}
		}
		next.onScanned(activity, text, callback);
	}
}
