/*
 * Pairs an inventory with the id of its activity inventory record and a flag saying whether the
 * inventory can be checked.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.sfa.SfaApp;

import java.util.UUID;

public class InventoryTuple {

    private final Inventory _inventory;
    private UUID _activityInventoryId;
    private boolean _canBeCheck;

    public InventoryTuple(Inventory inventory, UUID activityInventoryId, boolean canBeCheck) {
        _inventory = inventory;
        _activityInventoryId = activityInventoryId;
        _canBeCheck = canBeCheck;
    }

    public Inventory getInventory() {
        return _inventory;
    }

    public ActivityInventory getActivityInventory() {
        // Loads the record through the DAO on every call instead of holding it.
        // InventoryTupleCollection stores a null id here when no record matched.
        return SfaApp.getInstance().getDao(ActivityInventory.class).load(_activityInventoryId);
    }

    public boolean getCanBeCheck() {
        return _canBeCheck;
    }
}
