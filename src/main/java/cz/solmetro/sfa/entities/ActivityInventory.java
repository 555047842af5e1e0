/*
 * ORMLite entity for tblActivityInventory that ties an activity to an inventory and hands a
 * previous SkuStore value to its base class. getJsonData returns the subclass Json wrapper, which
 * adds nothing to the base Json.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.ActivityInventoryBase;

import java.io.Serializable;

@DatabaseTable(tableName = "tblActivityInventory")
public class ActivityInventory extends ActivityInventoryBase implements Serializable {

	private static final long serialVersionUID = 4367066299079742868L;

	/**
	 * The empty constructor is used by ORMLite when loading rows.
	 */
	public ActivityInventory() {
    }

    public ActivityInventory(final ActivitySfa activity, final Inventory inventory, final SkuStore sOldValue) {
        super(activity, inventory, sOldValue);
    }

    @Override
    public Object getJsonData() {
        return new ActivityInventory.Json(this);
    }

    public static class Json extends ActivityInventoryBase.Json {
        public Json(final ActivityInventory inventoryInventory) {
            super(inventoryInventory);
        }
    }
}
