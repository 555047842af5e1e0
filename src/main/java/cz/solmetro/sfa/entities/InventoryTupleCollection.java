/*
 * Builds the list of inventories offered in one activity, pairing each with its activity inventory
 * id and a flag for whether it can be checked. The constructor fills the collection once.
 * fillCollection first fetches the scheduling traces for all recurring and one-time inventories
 * together. It then, for each inventory, finds the matching activity inventory and decides
 * checkability in findIfCanBeChecked. getActivity reloads the activity by id through the DAO on
 * each call, so the helpers each query it again.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.collections.CollectionBase;
import cz.solmetro.amber.collections.CollectionQuery;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityUtils;
import cz.solmetro.amber.entities.SchedulingTriggerPlanItem;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.filters.SchedulingTriggerPlanItemFilter;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.filters.SchedulingTriggerSfaTraceFilter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class InventoryTupleCollection extends CollectionBase<InventoryTuple> {

    private static final long serialVersionUID = -9170493944056663395L;

    private final UUID _activityId;

    public InventoryTupleCollection(UUID activityId) {
        _activityId = activityId;
        // Filling happens only here, because fillCollection is private, so later changes to the
        // activity are not reflected.
        fillCollection();
    }

    public ActivitySfa getActivity() {
        return SfaApp.getInstance().getDao(ActivitySfa.class).load(_activityId);
    }

    private void fillCollection() {
        ActivitySfa activity = getActivity();
        List<Inventory> inventoryList = activity.getAvailableInventoryForCheck();
        EntityCollection<ActivityInventory> activityInventoryCollection = activity.getActivityInventories();
        // Traces are fetched once for the whole list, and the loop below only searches this
        // collection.
        EntityCollection<SchedulingTriggerSfaTrace> schedulingTriggerSfaTraceCollection = getSchedulingTriggerSfaTraces(inventoryList);

        for (final Inventory inventory : inventoryList) {
            // This is null when no activity inventory of the activity refers to this inventory,
            // and it is passed to getNullableId as it is.
            ActivityInventory activityInventory = findRelatedInstance(activityInventoryCollection, inventory);
            boolean canBeChecked = findIfCanBeChecked(schedulingTriggerSfaTraceCollection, inventory);
            // An inventory is left out only when it cannot be checked now and is not set to stay
            // visible after its check.
            if (inventory.getIsVisibleInActivityIfCheckDone() || canBeChecked)
                add(new InventoryTuple(inventory, EntityUtils.getNullableId(activityInventory), canBeChecked));
        }
    }

    private ActivityInventory findRelatedInstance(EntityCollection<ActivityInventory> activityInventoryEntityCollection, final Inventory inventory) {
        return activityInventoryEntityCollection.first(new CollectionQuery<ActivityInventory, Boolean>() {
            @Override
            public Boolean apply(ActivityInventory input) {
                return inventory.getId().equals(input.getInventoryId());
            }
        });
    }

    /**
     * Only RECURRENCE and ONE_TIME inventories go into the parent id filter, narrowed further to
     * the activity's area and customer. EVERY_TIME inventories need no trace, because
     * findIfCanBeChecked returns true for them first.
     */
    private EntityCollection<SchedulingTriggerSfaTrace> getSchedulingTriggerSfaTraces(List<Inventory> inventoryCollection) {
        List<UUID> inventoryIdsInRecurrence = new ArrayList<UUID>();
        for (Inventory inventory : inventoryCollection) {
            if (inventory.getRecurrenceMode().equals(RecurrenceMode.RECURRENCE) || inventory.getRecurrenceMode().equals(RecurrenceMode.ONE_TIME))
                inventoryIdsInRecurrence.add(inventory.getId());
        }
        ActivitySfa activity = getActivity();
        SchedulingTriggerSfaTraceFilter filter = new SchedulingTriggerSfaTraceFilter();
        filter.parentIds = inventoryIdsInRecurrence;
        filter.areaId = activity.getAreaId();
        filter.customerId = activity.getCustomerId();
        return new EntityCollection<SchedulingTriggerSfaTrace>(SfaApp.getInstance().getDao(SchedulingTriggerSfaTrace.class), filter);
    }

    /**
     * Decides checkability from the recurrence mode and the last run recorded in the matching
     * trace, which is looked up for the current user when the inventory is personal.
     */
    private boolean findIfCanBeChecked(EntityCollection<SchedulingTriggerSfaTrace> schedulingTriggerSfaTraceCollection, Inventory inventory) {
        if (inventory.getRecurrenceMode().equals(RecurrenceMode.EVERY_TIME))
            return true;
        SchedulingTriggerSfaTrace schedulingTriggerSfaTrace;

        if (inventory.isPersonal()) {
            schedulingTriggerSfaTrace = SchedulingTriggerSfaTrace.findRelatedTrace(schedulingTriggerSfaTraceCollection, inventory, User.getCurrent());
        } else {
            schedulingTriggerSfaTrace = SchedulingTriggerSfaTrace.findRelatedTrace(schedulingTriggerSfaTraceCollection, inventory);
        }
        // When no trace matches there is no recorded run, so the inventory is checkable.
        if (schedulingTriggerSfaTrace == null)
            return true;
        Date lastRunTime = schedulingTriggerSfaTrace.getLastRunDateTime();

        // A one-time inventory that already has a trace counts as done.
        if (inventory.getRecurrenceMode().equals(RecurrenceMode.ONE_TIME))
            return false;
        if (inventory.getRecurrenceMode().equals(RecurrenceMode.RECURRENCE)) {
            // Asks for at most one plan item of this inventory, limited to those up to the
            // activity's realization begin.
            SchedulingTriggerPlanItemFilter schedulingTriggerPlanItemFilter = new SchedulingTriggerPlanItemFilter();
            schedulingTriggerPlanItemFilter.to = getActivity().getRealizationBegin();
            schedulingTriggerPlanItemFilter.parentId = inventory.getId();
            schedulingTriggerPlanItemFilter.limitRows = 1L;
            List<SchedulingTriggerPlanItem> planItems = SfaApp.getInstance().getDao(SchedulingTriggerPlanItem.class).getByFilter(schedulingTriggerPlanItemFilter);
            // For example, a last run at 10:00 against a planned time of 09:00 compares greater,
            // so the check is refused. A last run at 08:00 compares lower and falls through to
            // true. No plan item at all also refuses.
            if (planItems.size() <= 0 || lastRunTime.compareTo(planItems.get(0).getPlannedDateTime()) > 0)
                return false;
        }
        // A recurring inventory whose last run is not after the plan item ends here, as does any
        // mode not matched above.
        return true;

    }
}
