/*
 * Builds the query clauses that select Scenario rows from the public criteria fields. Two factory
 * methods preset those fields for business and acquisition activities. getFilter reads every field
 * when it is called and returns the clauses in a fixed order, with the sorting clause last, so
 * fields must be set before calling it. Several clauses reach the activity type table through
 * subqueries on related_activity_type_id, and one reaches OrgUnitSetMember rows through an exists
 * check. The sorting field starts as name ordering, and both factories switch it to
 * position-then-name.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.collection.ListOf;
import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.EqualToColumnFilter;
import cz.solmetro.amber.dao.queryclauses.ExistsFilter;
import cz.solmetro.amber.dao.queryclauses.FilterClause;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.InFilter;
import cz.solmetro.amber.dao.queryclauses.NotEqualFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDefinition;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.dao.queryclauses.SubQueryFilter;
import cz.solmetro.amber.entities.OrgUnitSetMember;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.iterable.Mapped;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityType;
import cz.solmetro.sfa.entities.ActivityTypeCategory;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.OwnedAreas;
import cz.solmetro.sfa.entities.Scenario;
import cz.solmetro.sfa.entities.ScenarioState;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class ScenarioFilter extends DaoFilterBase implements Serializable {

    private static final long serialVersionUID = -868210781087352377L;

    public String name;
    public ScenarioState state;
    public UUID relatedActivityTypeId;
    public UUID customerIdInScope;
    /**
     * When true, getFilter adds a subquery that keeps only scenarios whose related activity type
     * has category BUSINESS; when false, that slot of the clause array holds null.
     */
    public boolean businessOnly = false;
    public Boolean enableRealizationOnWebPortal;
    public Boolean enableRealizationOnMobileClient;
    public Boolean canViewOnWebPortal;
    public Boolean canViewOnMobileClient;
    /**
     * Org unit ids; when non-null, a scenario matches only if its assigned_to_areas_id set has a
     * member row whose org_unit_id is in this list.
     */
    public List<UUID> assignedToAreasId;
    /**
     * Nested filter handed to subQuery, so related_activity_type_id is limited to ids of activity
     * types that this filter selects.
     */
    public ActivityTypeFilter relatedActivityTypes;
    /**
     * When true, adds a subquery limiting related_activity_type_id to activity type ids other than
     * the acquisition-visit catalog id.
     */
    public boolean excludeAcquisitionVisit = false;

    /**
     * Each new instance gets its own name ordering; the factories replace it with priority
     * ordering.
     */
    public SortingClause sorting = ScenarioFilter.getSortingByName();

    @Override
    public IClause[] getFilter() {
        // The customer-scope clause loads the customer for customerIdInScope through the Customer
        // DAO on every call, so building the filter itself performs a lookup before any query
        // runs.
        return new IClause[] {
                new EqualFilter("name", this.name),
                new EqualFilter("state", this.state),
                new EqualFilter("related_activity_type_id", this.relatedActivityTypeId),
                new CustomerScopeDefinitionFilterClause("id", SfaApp.getInstance().getServerType(Scenario.class), SfaApp.getInstance().getDao(Customer.class).load(this.customerIdInScope)),
                (this.businessOnly ? new SubQueryFilter<>("related_activity_type_id", SfaApp.getInstance().getDao(ActivityType.class).getDbDao(), "id", new IClause[] { new EqualFilter("category", ActivityTypeCategory.BUSINESS) } ) : null),
                new EqualFilter("enable_realization_on_web_portal", enableRealizationOnWebPortal),
                new EqualFilter("enable_realization_on_mobile_client", enableRealizationOnMobileClient),
                new EqualFilter("can_view_on_web_portal", canViewOnWebPortal),
                new EqualFilter("can_view_on_mobile_client", canViewOnMobileClient),
                (excludeAcquisitionVisit ? new SubQueryFilter<>("related_activity_type_id", SfaApp.getInstance().getDao(ActivityType.class).getDbDao(), "id", new IClause[] { new NotEqualFilter("id", CatalogContainer.ActivityTypes.ACQUISITION_VISIT) }) : null),
                (this.assignedToAreasId != null ? new ExistsFilter<>(SfaApp.getInstance().getDao(OrgUnitSetMember.class).getDbDao(), new FilterClause[] { new EqualToColumnFilter("entity_set_id", "tblScenario", "assigned_to_areas_id"), new InFilter("org_unit_id", assignedToAreasId) }) : null),
                subQuery("related_activity_type_id", SfaApp.getInstance().getDao(ActivityType.class).getDbDao(), "id", this.relatedActivityTypes),
                sorting
        };
    }

    public static SortingClause getSortingByName() {
        return new SortingClause(new SortingDefinition("name", true));
    }

    /**
     * Orders by position ascending, then by name ascending as a tie-break; the boolean after each
     * direction is passed to SortingClause as given.
     */
    public static SortingClause getSortingByPriority() {
        return new SortingClause("position", SortingDirection.ASC, false, "name", SortingDirection.ASC, true);
    }

    /**
     * Preset for business activities: active scenarios with a business-category type, realizable
     * on the mobile client, excluding the acquisition visit type, limited to the owned areas and
     * ordered by priority.
     */
    public static ScenarioFilter getFilterForBusinessActivity() {
        ScenarioFilter filter = new ScenarioFilter();
        filter.state = ScenarioState.ACTIVE;
        filter.businessOnly = true;
        filter.enableRealizationOnMobileClient = true;
        filter.excludeAcquisitionVisit = true;
        // Maps each OwnedAreas entity to its id with SfaEntity::getId and wraps the result as the
        // area id list.
        filter.assignedToAreasId = new ListOf<>(new Mapped<>(SfaEntity::getId, new OwnedAreas()));
        filter.sorting = getSortingByPriority();
        return filter;
    }

    /**
     * Differs from the business preset by selecting only the acquisition visit type instead of
     * excluding it; businessOnly is still set, so that type must also be in the BUSINESS category
     * to match.
     */
    public static ScenarioFilter getFilterForAcquisitionActivity() {
        ScenarioFilter filter = new ScenarioFilter();
        filter.state = ScenarioState.ACTIVE;
        filter.businessOnly = true;
        filter.enableRealizationOnMobileClient = true;
        filter.relatedActivityTypeId = CatalogContainer.ActivityTypes.ACQUISITION_VISIT;
        filter.assignedToAreasId = new ListOf<>(new Mapped<>(SfaEntity::getId, new OwnedAreas()));
        filter.sorting = getSortingByPriority();
        return filter;
    }

}
