/*
 * Builds query clauses for business targets by state, type, name, id list, validity on a date,
 * area scope, requested date and customer scope. It implements IDaoFilter directly, so there are
 * no base-class clauses, and it adds no sort clause. The two validity clauses are left null when
 * date is null. The area raw clause and the customer scope clause are created on every call.
 */
package cz.solmetro.sfa.filters;

import android.text.TextUtils;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.FullTextFilter;
import cz.solmetro.amber.dao.queryclauses.GreaterThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.InFilter;
import cz.solmetro.amber.dao.queryclauses.IsNullFilter;
import cz.solmetro.amber.dao.queryclauses.LessThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.OrFilter;
import cz.solmetro.amber.dao.queryclauses.RawFilter;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.BusinessTarget;
import cz.solmetro.sfa.entities.BusinessTargetType;
import cz.solmetro.sfa.entities.Customer;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

/**
 * @FilterClass with <code>CustomerScopeDefinitionFilterClause</code> selection
 */
public class BusinessTargetFilter implements IDaoFilter, Serializable {

    private static final long serialVersionUID = -2365938893406114874L;

    public List<UUID> uids;

    public String name;

    public SfaDate date;
    public SfaDate requestedDate;

    public EntityState state;

    /**
     * This customer is loaded through the Customer DAO on each getFilter call and handed to
     * CustomerScopeDefinitionFilterClause.
     */
    public UUID customerIdInScope;

    public BusinessTargetType type;
    public UUID areaId;

    @Override
    public IClause[] getFilter() {
        return new IClause[]{
                new EqualFilter("state", state),
                new EqualFilter("target_type", type),
                new FullTextFilter("name", name),
                new InFilter("id", uids),
                date == null ?
                        null :
                        new OrFilter(
                                new IsNullFilter("valid_from"),
                                new LessThanOrEqualFilter("valid_from", date)),
                date != null ?
                        new OrFilter(
                                new IsNullFilter("valid_to"),
                                new GreaterThanOrEqualFilter("valid_to", date)) :
                        null,
                new RawFilter(getAreaScopeClause()),
                new LessThanOrEqualFilter("requested_date", requestedDate),
                new CustomerScopeDefinitionFilterClause("id",
                        SfaApp.getInstance().getServerType(BusinessTarget.class),
                        SfaApp.getInstance().getDao(Customer.class).load(customerIdInScope))
        };
    }

    /**
     * Keeps targets with no area scope set, or whose scope set has a member row for areaId. With
     * areaId null it returns null, which is what the RawFilter receives.
     */
    private String getAreaScopeClause() {
        String whereParam = null;
        if (areaId != null) {
            whereParam = "(area_scopes_id is null " +
                    "or exists (" +
                    " SELECT [tblOrgUnitSetMember].[entity_set_id]" +
                    " FROM [tblOrgUnitSetMember]" +
                    " WHERE [tblOrgUnitSetMember].[entity_set_id] = [tblBusinessTarget].[area_scopes_id]" +
                    " AND [tblOrgUnitSetMember].[org_unit_id] = '" + areaId.toString() + "'))";
        }
        return whereParam;
    }

    /**
     * Checks these four fields only; uids, date, areaId and customerIdInScope do not affect the
     * result.
     */
    public boolean isEmpty() {
        return state == EntityState.Active
                && TextUtils.isEmpty(name)
                && requestedDate == null
                && type == null;
    }
}
