/*
 * Builds the query clauses that select store checks. It combines the inherited base clauses, one
 * clause per set field, a validity window around date, an area-scope SQL subquery, a
 * customer-scope clause and a fixed sort on name. getFilter reads the public fields each time it
 * is called, so the clauses reflect whatever values were set before that call.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.GreaterThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.InFilter;
import cz.solmetro.amber.dao.queryclauses.IsNullFilter;
import cz.solmetro.amber.dao.queryclauses.LessThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.NullableFilter;
import cz.solmetro.amber.dao.queryclauses.OrFilter;
import cz.solmetro.amber.dao.queryclauses.RawFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDefinition;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.RecurrenceMode;
import cz.solmetro.sfa.entities.StoreCheck;
import cz.solmetro.sfa.entities.StoreCheckType;

import java.util.List;
import java.util.UUID;

public class StoreCheckFilter extends DaoFilterBase {

    public UUID areaId;

    public String name;

    public String code;

    public Boolean isMandatory;

    public EntityState state;

    public List<UUID> uids;

    public UUID customerIdInScope;

    public RecurrenceMode recurrenceMode;

    public Boolean copyPreviousResult;

    /**
     * Reference day for the validity window; when it is null, both window positions in the array
     * returned by getFilter are null elements rather than clauses.
     */
    public SfaDate date;

    public StoreCheckType type;

    /**
     * Tri-state flag: null is passed through as null, while true and false are negated before they
     * reach the NullableFilter on store_check_to_inspect_id.
     */
    public Boolean hasStoreCheckToInspect;

    @Override
    public IClause[] getFilter() {
        return new IClause[]{
                new ClauseCollection(super.getFilter()),
                new EqualFilter("name", this.name),
                new EqualFilter("code", this.code),
                new EqualFilter("state", this.state),
                new InFilter("id", this.uids),
                new EqualFilter("is_mandatory", this.isMandatory),
                new EqualFilter("recurrence_mode", this.recurrenceMode),
                new EqualFilter("copy_previous_result", this.copyPreviousResult),
                date == null ? null : new OrFilter(
                        new LessThanOrEqualFilter("valid_from", this.date),
                        new IsNullFilter("valid_from")),
                date == null ? null : new OrFilter(
                        new GreaterThanOrEqualFilter("valid_to", this.date),
                        new IsNullFilter("valid_to")),
                new RawFilter(getAreaScopeClause()),
                new CustomerScopeDefinitionFilterClause("id", getServerType(StoreCheck.class),
                        SfaApp.getInstance().getDao(Customer.class).load(this.customerIdInScope)),
                new EqualFilter("type", this.type),
                new NullableFilter("store_check_to_inspect_id", this.hasStoreCheckToInspect == null ? null :
                        !this.hasStoreCheckToInspect),
                new SortingClause(new SortingDefinition("name", true)),
        };
    }

    /**
     * Returns a SQL condition that keeps store checks with no area scope set, or whose area scope
     * set lists areaId as a member org unit, and returns null when areaId is unset.
     */
    private String getAreaScopeClause() {
        if (areaId == null) {
            return null;
        }
        return "(area_scopes_id is null or exists ( SELECT [tblOrgUnitSetMember].[entity_set_id]" +
                " FROM [tblOrgUnitSetMember] WHERE [tblOrgUnitSetMember].[entity_set_id] = " +
                "[tblStoreCheck].[area_scopes_id] AND [tblOrgUnitSetMember].[org_unit_id] = '" +
                areaId.toString() + "'))";
    }
}
