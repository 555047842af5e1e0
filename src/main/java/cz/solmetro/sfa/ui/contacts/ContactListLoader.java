/*
 * Loads the customer contacts that match a filter through the CustomerContact DAO in the
 * background. The filter is fixed at construction, so a new filter needs a new loader, which
 * ContactListFragment obtains by restarting its loader.
 */
package cz.solmetro.sfa.ui.contacts;

import android.content.Context;

import cz.solmetro.amber.ui.base.ResultLoaderBase;
import cz.solmetro.sfa.entities.CustomerContact;
import cz.solmetro.sfa.filters.CustomerContactFilter;

import java.sql.SQLException;
import java.util.List;

public final class ContactListLoader extends ResultLoaderBase<List<CustomerContact>> {

    private final CustomerContactFilter filter;

    public ContactListLoader(Context context, CustomerContactFilter filter) {
        super(context);
        this.filter = filter;
        this.setObservedClasses(CustomerContact.class);
    }

    @Override
    protected List<CustomerContact> loadInBackgroundSafe() throws SQLException {
        // The stored filter, null included, is passed unchanged to getByFilter.
        return this.getDao(CustomerContact.class).getByFilter(this.filter);
    }
}
