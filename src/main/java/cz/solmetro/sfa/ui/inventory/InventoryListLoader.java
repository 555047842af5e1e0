/*
 * Loads an InventoryTupleCollection for one activity id on a background thread, with
 * ActivityInventory registered as the observed entity class.
 */
package cz.solmetro.sfa.ui.inventory;

import android.content.Context;

import cz.solmetro.amber.ui.base.ResultLoaderBase;
import cz.solmetro.sfa.entities.ActivityInventory;
import cz.solmetro.sfa.entities.InventoryTupleCollection;

import java.util.UUID;

public class InventoryListLoader extends ResultLoaderBase<InventoryTupleCollection> {
    /**
     * Fixed at construction, so showing a different activity needs a new loader.
     */
    private final UUID _activityId;

    public InventoryListLoader(Context context, UUID activityId) {
        super(context);
        setObservedClasses(ActivityInventory.class);
        _activityId = activityId;
    }

    @Override
    protected InventoryTupleCollection loadInBackgroundSafe() {
        return new InventoryTupleCollection(_activityId);
    }
}
