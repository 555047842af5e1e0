/*
 * Builds clauses for presentation queries: full-text on name, type checks, a validity window on a
 * date, and product and customer scope clauses from entities loaded through the DAOs. It also adds
 * an area scope clause, a mode check through the presentation type table and a hierarchy-path
 * prefix match. getFilter loads entities through SfaApp on every call, so it depends on the app
 * instance being available. The instance is Serializable and defaults to name sorting.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.FullTextFilter;
import cz.solmetro.amber.dao.queryclauses.GreaterThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.InFilter;
import cz.solmetro.amber.dao.queryclauses.IsNullFilter;
import cz.solmetro.amber.dao.queryclauses.LessThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.LikeFilter;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.OrFilter;
import cz.solmetro.amber.dao.queryclauses.RawFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.dao.queryclauses.SubQueryFilter;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.Presentation;
import cz.solmetro.sfa.entities.PresentationMode;
import cz.solmetro.sfa.entities.PresentationType;
import cz.solmetro.sfa.entities.Sku;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class PresentationFilter implements Serializable, IDaoFilter {

    private static final long serialVersionUID = 145404818117798817L;
    public String name;
    public UUID typeId;
    /**
     * Loads this presentation type and keeps types whose hierarchy_path starts with that type's
     * path, using the pattern "%s%%", which appends a SQL wildcard to the path.
     */
    public UUID typeIdHierarchyPath;
    public List<UUID> typeIds;
    public EntityState state;
    /**
     * When set, a presentation passes if valid_from is on or before this date or null, and
     * valid_to is on or after it or null, so a missing bound counts as open.
     */
    public SfaDate date;
    /**
     * Passed as a loaded SKU to ProductScopeDefinitionFilterClause for the presentation server
     * type; the load runs on every call, whatever this holds.
     */
    public UUID skuIdInScope;
    /**
     * Loaded as a customer and passed to CustomerScopeDefinitionFilterClause in the same way as
     * the SKU scope.
     */
    public UUID customerIdInScope;
    /**
     * Selects which area scope condition getAreaScopeClause builds.
     */
    public UUID areaId;
    /**
     * When set, restricts type_id to presentation types whose mode column equals this mode's
     * value.
     */
    public PresentationMode mode;
    public SortingClause sorting;

    /**
     * Every new instance sorts by name.
     */
    public PresentationFilter() {
        this.sorting = getDefaultSorting();
    }

    public static SortingClause getDefaultSorting() {
        return getSortByName();
    }

    /**
     * Order by presentation name ASC
     */
    public static SortingClause getSortByName() {
        return new LocalizedColumnSorting("name", SortingDirection.ASC);
    }


    @Override
    public IClause[] getFilter() {
        // Both halves of the validity window and the mode and hierarchy entries hold null when
        // their inputs are absent, while the area RawFilter is always added because
        // getAreaScopeClause never returns null.
        return new IClause[]{
                new FullTextFilter("name", name),
                new EqualFilter("type_id", typeId),
                new InFilter("type_id", typeIds),
                new EqualFilter("state", state),

                date == null ? null : new OrFilter(
                        new LessThanOrEqualFilter("valid_from", date),
                        new IsNullFilter("valid_from")),
                date == null ? null : new OrFilter(
                        new GreaterThanOrEqualFilter("valid_to", date),
                        new IsNullFilter("valid_to")),
                new ProductScopeDefinitionFilterClause("id", SfaApp.getInstance().getServerType(Presentation.class),
                        SfaApp.getInstance().getDao(Sku.class).load(skuIdInScope)),
                new CustomerScopeDefinitionFilterClause("id", SfaApp.getInstance().getServerType(Presentation.class),
                        SfaApp.getInstance().getDao(Customer.class).load(customerIdInScope)),
                new RawFilter(getAreaScopeClause()),
                mode == null ? null : new RawFilter("type_id IN (SELECT id FROM tblPresentationType WHERE mode = '" + mode.getValue() + "')"),
                typeIdHierarchyPath != null ? new SubQueryFilter<>("type_id", SfaApp.getInstance().getDao(PresentationType.class).getDbDao(), "id",
                        new IClause[]{
                                new LikeFilter("hierarchy_path",
                                        SfaApp.getInstance().getDao(PresentationType.class).load(typeIdHierarchyPath).getHierarchyPath(), "%s%%")
                        }) : null,
                sorting,
        };

    }

    /**
     * In both branches a presentation with no area_scopes_id passes; otherwise its set must
     * contain a member.
     */
    private String getAreaScopeClause() {
        // With an area given, the set must contain that exact org unit.
        if (areaId != null) {
            return "(area_scopes_id is null or exists ( SELECT [tblOrgUnitSetMember].[entity_set_id] FROM [tblOrgUnitSetMember] WHERE "
                    + "[tblOrgUnitSetMember].[entity_set_id] = [tblPresentation].[area_scopes_id] AND "
                    + "[tblOrgUnitSetMember].[org_unit_id] = '"
                    + areaId.toString() + "'))";
        }
        // Without an area, the set must contain an org unit in the Active state flagged
        // is_for_current_user = 1, reached by joining members to tblOrgUnit.
        return "(area_scopes_id is null or exists ( SELECT [tblOrgUnitSetMember].[entity_set_id] FROM [tblOrgUnitSetMember] INNER JOIN "
                + "[tblOrgUnit] ON [tblOrgUnitSetMember].[org_unit_id] = [tblOrgUnit].[id]"
                + " WHERE [tblOrgUnit].[state] = '"
                + EntityState.Active.getValue() + "' AND [tblOrgUnit].[is_for_current_user] = 1 AND "
                + "[tblOrgUnitSetMember].[entity_set_id] = [tblPresentation].[area_scopes_id]))";
    }

}
