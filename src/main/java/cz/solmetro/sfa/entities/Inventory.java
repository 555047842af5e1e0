/*
 * Binds inventory entities to table tblInventory, adding only a serialization id to what
 * InventoryBase provides.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.InventoryBase;

@DatabaseTable(tableName = "tblInventory")
public class Inventory extends InventoryBase {

    private static final long serialVersionUID = -1156139827137639477L;

}
