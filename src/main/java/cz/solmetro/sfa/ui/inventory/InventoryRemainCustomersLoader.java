/*
 * Lists the active customers of one inventory, sorted by name, that have no visit trace recorded
 * against it. For a recurring inventory, only traces from a lower bound onward count, where the
 * bound is the planned time of the single plan item fetched up to now. In every other case, and
 * when no plan item is found, the lower bound stays null.
 */
package cz.solmetro.sfa.ui.inventory;

import android.content.Context;

import cz.solmetro.amber.entities.SchedulingTriggerPlanItem;
import cz.solmetro.amber.filters.SchedulingTriggerPlanItemFilter;
import cz.solmetro.amber.ui.base.ResultLoaderBase;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerState;
import cz.solmetro.sfa.entities.Inventory;
import cz.solmetro.sfa.entities.RecurrenceMode;
import cz.solmetro.sfa.entities.SchedulingTriggerSfaTrace;
import cz.solmetro.sfa.filters.CustomerFilter;
import cz.solmetro.sfa.filters.CustomerSortingMode;
import cz.solmetro.sfa.filters.SchedulingTriggerSfaTraceFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class InventoryRemainCustomersLoader extends ResultLoaderBase<List<Customer>> {

    private UUID _inventoryId;

    public InventoryRemainCustomersLoader(Context context, UUID inventoryId) {
        super(context);
        _inventoryId = inventoryId;
    }

    @Override
    protected List<Customer> loadInBackgroundSafe() {

        //region filter customers with inventoried code list

        CustomerFilter cf = new CustomerFilter();
        // Only ACTIVE customers linked to this inventory are candidates.
        cf.states = new ArrayList<>(Arrays.asList(CustomerState.ACTIVE));
        cf.inventoryId = _inventoryId;
        cf.sortingMode = CustomerSortingMode.NAME;
        //endregion

        //region recurrency filter
        Date from = null;
        Inventory inventory = SfaApp.getInstance().getDao(Inventory.class).load(_inventoryId);
        if (inventory.getRecurrenceMode().equals(RecurrenceMode.RECURRENCE)) {
            SchedulingTriggerPlanItemFilter plFilter = new SchedulingTriggerPlanItemFilter();
            plFilter.parentId = _inventoryId;
            plFilter.to = new Date();
            // At most one plan item is fetched, and its planned time becomes the from bound of the
            // trace search.
            plFilter.limitRows = 1L;

            List<SchedulingTriggerPlanItem> plt = SfaApp.getInstance().getDao(SchedulingTriggerPlanItem.class).getByFilter(plFilter);

            // With no plan item found, from stays null, the same as for a non-recurring inventory.
            if (plt.size() > 0) {
                from = plt.get(0).getPlannedDateTime();
            }
        }

        //endregion
        List<Customer> customers = getDao(Customer.class).getByFilter(cf);

        //remove visited customers
        SchedulingTriggerSfaTraceFilter stf = new SchedulingTriggerSfaTraceFilter();
        stf.parentId = _inventoryId;
        stf.from = from;
        // Each trace removes at most one customer, found by indexOf and therefore by
        // Customer.equals. A trace whose customer is not in the list changes nothing. For example,
        // customers [A, B, C] with traces for B and D leave [A, C].
        for (SchedulingTriggerSfaTrace t : SfaApp.getInstance().getDao(SchedulingTriggerSfaTrace.class).getByFilter(stf)) {
            int index = customers.indexOf(t.getCustomer());
            if (index>-1) {
                customers.remove(index);
            }
        }

        return customers;
    }
}
