/*
 * Builds clauses that select trip template items by state and template id, then narrows them
 * through two raw SQL conditions on the customer each item refers to. Each condition method
 * returns null when its field is unset, and that null is handed to RawFilter unchanged.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.RawFilter;
import cz.solmetro.amber.entities.EntityState;

import java.util.List;
import java.util.UUID;

public class TripTemplateItemFilter implements IDaoFilter {

    public UUID tripTemplateId;

    public EntityState state;

    public EntityState customerState;

    public List<UUID> customerAreasIds;

    @Override
    public IClause[] getFilter() {
        return new IClause[]{
                new EqualFilter("state", this.state),
                new EqualFilter("trip_template_id", this.tripTemplateId),
                new RawFilter(getCustomerStateSubquery()),
                new RawFilter(getCustomerInAreasSubquery())
        };
    }

    /**
     * Joins the ids as quoted, comma-separated literals, so ids a and b give 'a','b' with a comma
     * only between elements, never after the last one.
     */
    private String getCustomerInAreasSubquery() {
        String retVal = null;
        if (customerAreasIds != null) {
            String customerAreasIdsFilter = "";
            for (int i = 0; i < customerAreasIds.size(); i++) {
                customerAreasIdsFilter += "'" + customerAreasIds.get(i).toString() + "'";
                if (i != customerAreasIds.size() - 1) {
                    customerAreasIdsFilter += ",";
                }
            }
            retVal = "customer_id IN ( SELECT customer_uid FROM tblCustomerArea WHERE area_uid IN( " +
                customerAreasIdsFilter + "))";
        }
        return retVal;
    }

    private String getCustomerStateSubquery() {
        String retVal = null;
        // Only whether customerState is set is checked; when it is, the condition requires the
        // item's customer row to exist with state 'A'.
        if (customerState != null) {
            retVal = "EXISTS (SELECT state FROM tblCustomer WHERE id = customer_id AND state = 'A')";
        }

        return retVal;
    }
}
