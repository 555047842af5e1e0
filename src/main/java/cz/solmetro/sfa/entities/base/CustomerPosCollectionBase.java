/*
 * Holds a list of CustomerPos loaded through the app's DAO by a filter, with in-place sorting by
 * SKU name and a bulk update that hands each record only the issues matching it.
 */
package cz.solmetro.sfa.entities.base;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CustomerPos;
import cz.solmetro.sfa.entities.PosIssueCollection;
import cz.solmetro.sfa.filters.CustomerPosFilter;

import java.util.Collections;
import java.util.Comparator;

public abstract class CustomerPosCollectionBase extends EntityCollection<CustomerPos>
{
    public CustomerPosCollectionBase()
    {
    }

    public CustomerPosCollectionBase(CustomerPosFilter filter)
    {
        super(SfaApp.getInstance().getDao(CustomerPos.class), filter);
    }

    /**
     * Sorts the collection by SKU name.
     */
    public void sortBySkuName()
    {
        Collections.sort(this, new Comparator<CustomerPos>() {

            @Override
            public int compare(CustomerPos lhs, CustomerPos rhs) {
                // Each comparison loads both SKUs through the DAO; String.compareTo orders names
                // case-sensitively by UTF-16 code unit.
                return lhs.getSku().getName().compareTo(rhs.getSku().getName());
            }
        });
    }

    public void updateByPosIssues(PosIssueCollection posIssueCollection)
    {
        for (CustomerPos customerPos : this) {
            // getByCustomerPos narrows the issues to this record, so each record's amount and
            // dates change only from its own events.
            customerPos.updateByPosIssues(posIssueCollection.getByCustomerPos(customerPos));
        }
    }
}
