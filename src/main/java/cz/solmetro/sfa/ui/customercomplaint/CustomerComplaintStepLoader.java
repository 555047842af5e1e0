/*
 * Loads in the background all complaints belonging to one customer for CustomerComplaintStep. The
 * constructor stores the customer id and registers CustomerComplaint as the observed entity class.
 * loadInBackgroundSafe runs a DAO query with a filter on that customer, and any SQLException is
 * left for the base loader to handle.
 */
package cz.solmetro.sfa.ui.customercomplaint;

import android.content.Context;

import cz.solmetro.amber.ui.base.ResultLoaderBase;
import cz.solmetro.sfa.entities.CustomerComplaint;
import cz.solmetro.sfa.filters.CustomerComplaintFilter;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

public final class CustomerComplaintStepLoader extends ResultLoaderBase<List<CustomerComplaint>> {
    private final UUID customerId;

    public CustomerComplaintStepLoader(Context context, UUID customerId) {
        super(context);
        this.customerId = customerId;
        setObservedClasses(CustomerComplaint.class);
    }

    @Override
    protected List<CustomerComplaint> loadInBackgroundSafe() throws SQLException {
        // Only customerId is set, so every other filter field keeps its default and complaints of
        // any state are returned.
        CustomerComplaintFilter filter = new CustomerComplaintFilter();
        filter.customerId = customerId;
        return getDao(CustomerComplaint.class).getByFilter(filter);
    }
}
