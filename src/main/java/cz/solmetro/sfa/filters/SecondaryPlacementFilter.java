/*
 * Builds clauses that select secondary placements by state, visibility on a date, area scope, id
 * list, customer scope, origin, future start, and validity on a date. Each date criterion expands
 * into nested AND/OR clauses over the visible_* and valid_* columns. In those clauses a null
 * visible bound either falls back to the valid bound or is treated as open. Area scope is written
 * as raw SQL text, and template-origin rows are excluded unless includingTemplates is set. Results
 * are ordered by valid_from descending by default.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.AndFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.GreaterThanFilter;
import cz.solmetro.amber.dao.queryclauses.GreaterThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.InFilter;
import cz.solmetro.amber.dao.queryclauses.IsNullFilter;
import cz.solmetro.amber.dao.queryclauses.LessThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.NotEqualFilter;
import cz.solmetro.amber.dao.queryclauses.OrFilter;
import cz.solmetro.amber.dao.queryclauses.RawFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDefinition;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.SecondaryPlacement;
import cz.solmetro.sfa.entities.SecondaryPlacementOrigin;

import java.util.List;
import java.util.UUID;

public class SecondaryPlacementFilter implements IDaoFilter {

    public EntityState state;
    /**
     * Visible on date means two things: visible_from <= date (or, when visible_from is null,
     * valid_from <= date), and visible_to >= date (or, when visible_to is null, valid_to is null
     * or >= date). Example: with both visible bounds null, valid_from day 10 and valid_to null,
     * the row matches day 10 and every later day.
     */
    public SfaDate date;

    /**
     * Selects placements that start strictly after this date but are already visible on it; here a
     * null visible bound is simply open, and valid_to is not checked.
     */
    public SfaDate futureFromDate;
    /**
     * Selects placements valid on this date: valid_from <= actualDate, and valid_to is null or >=
     * actualDate; the visibility columns are ignored.
     */
    public SfaDate actualDate;
    public SecondaryPlacementOrigin origin;

    public List<UUID> uidList;
    public UUID customerIdInScope;
    /**
     * False by default, which adds an origin != TEMPLATE clause.
     */
    public boolean includingTemplates=false;
    public UUID areaId;

    /**
     * Each instance starts with its own descending valid_from ordering.
     */
    public  SortingClause sorting = getDefaultSorting();

    @Override
    public IClause[] getFilter() {
        return new IClause[] {
                new EqualFilter("state", this.state),
                (this.date == null? null :
                    new AndFilter(
                            new OrFilter(
                                    new LessThanOrEqualFilter("visible_from", date),
                                    new AndFilter(
                                        new IsNullFilter("visible_from"),
                                        new LessThanOrEqualFilter("valid_from", date)
                                    )
                            ),
                            new OrFilter(
                                    new GreaterThanOrEqualFilter("visible_to", date),
                                    new AndFilter(
                                            new IsNullFilter("visible_to"),
                                            new OrFilter(
                                                    new IsNullFilter("valid_to"),
                                                    new GreaterThanOrEqualFilter("valid_to", date)
                                            )
                                    )
                            )
                    )
                ),

                new RawFilter(getAreaScopeClause()),
                new InFilter("id", this.uidList),

                new CustomerScopeDefinitionFilterClause("id", SfaApp.getInstance().getServerType(SecondaryPlacement.class), SfaApp.getInstance().getDao(Customer.class).load(this.customerIdInScope)),
                new EqualFilter("origin", this.origin),
                (includingTemplates? null: new NotEqualFilter("origin", SecondaryPlacementOrigin.TEMPLATE)),

                (futureFromDate == null? null: new AndFilter(
                        new GreaterThanFilter("valid_from", futureFromDate),
                        new OrFilter(
                                new LessThanOrEqualFilter("visible_from", futureFromDate),
                                new IsNullFilter("visible_from")
                        ),
                        new OrFilter(
                                new GreaterThanOrEqualFilter("visible_to", futureFromDate),
                                new IsNullFilter("visible_to")
                        )

                )),

                (actualDate== null ? null : new AndFilter(
                        new LessThanOrEqualFilter("valid_from", actualDate),
                        new OrFilter(
                                new GreaterThanOrEqualFilter("valid_to", actualDate),
                                new IsNullFilter("valid_to")
                        )
                )),
                this.sorting
        };
    }

    //area_scopes_id is null or exists (select entity_set_id from tblOrgUnitSetMember where tblOrgUnitSetMember.entity_set_id = s.area_scopes_id and org_unit_id = 'organization id')
    private String getAreaScopeClause() {
        // With an area id, keeps placements that have no area scope, or whose area_scopes_id set
        // has a tblOrgUnitSetMember row for that org unit. The outer table is referenced by the
        // name tblSecondaryPlacement. Without an area id, null is returned and handed to RawFilter
        // as is.
        if (this.areaId != null) {
            return "(area_scopes_id is null or exists (" + " SELECT [tblOrgUnitSetMember].[entity_set_id] FROM [tblOrgUnitSetMember] WHERE [tblOrgUnitSetMember].[entity_set_id] = [tblSecondaryPlacement].[area_scopes_id] AND [tblOrgUnitSetMember].[org_unit_id] = '" + this.areaId.toString() + "'" + "))";
        } else {
            return null;
        }
    }

    /**
     * Latest validity start first.
     */
    public static SortingClause getDefaultSorting() {
        return new SortingClause(new SortingDefinition("valid_from", SortingDirection.DESC));
    }

}
