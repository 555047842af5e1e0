/*
 * ORMLite entity for tblActivityInventoryItem that links an activity inventory to a SKU store
 * item; its fields live in ActivityInventoryItemBase.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.ActivityInventoryItemBase;

@DatabaseTable(tableName = "tblActivityInventoryItem")
public class ActivityInventoryItem extends ActivityInventoryItemBase {

	private static final long serialVersionUID = 288738211938446522L;

	public ActivityInventoryItem() {
    }

    public ActivityInventoryItem(final ActivityInventory inventory, final SkuStoreItem item) {
        super(inventory, item);
    }

    /**
     * Returns the subclass Json wrapper, which serializes exactly what
     * ActivityInventoryItemBase.Json does.
     */
    @Override
    public Object getJsonData() {
        return new ActivityInventoryItem.Json(this);
    }

    public static class Json extends ActivityInventoryItemBase.Json {
        public Json(final ActivityInventoryItem inventoryItem) {
            super(inventoryItem);
        }
    }
}
