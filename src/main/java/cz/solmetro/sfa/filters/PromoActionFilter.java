/*
 * Turns optional criteria on promo actions into one array of query clauses. The criteria cover
 * state, visibility and validity windows, ids, area and distributor scope, customer scope, action
 * type, two flags, recurrence, sorting and two date presets. Callers set the public fields and
 * then pass the filter on, because getFilter reads the fields only when it is called. Criteria
 * guarded by a null check give a null array slot when unset. Subqueries over related tables use
 * DAOs taken from SfaApp.getInstance().
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.AndFilter;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.EqualToColumnFilter;
import cz.solmetro.amber.dao.queryclauses.ExistsFilter;
import cz.solmetro.amber.dao.queryclauses.FilterClause;
import cz.solmetro.amber.dao.queryclauses.GreaterThanFilter;
import cz.solmetro.amber.dao.queryclauses.GreaterThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.InFilter;
import cz.solmetro.amber.dao.queryclauses.IsNullFilter;
import cz.solmetro.amber.dao.queryclauses.LessThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.OrFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.dao.queryclauses.SubQueryFilter;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.OrgUnitSetMember;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerAssignedDistributor;
import cz.solmetro.sfa.entities.CustomerDistributor;
import cz.solmetro.sfa.entities.PromoAction;
import cz.solmetro.sfa.entities.PromoActionCustomerDistributor;
import cz.solmetro.sfa.entities.PromoActionState;
import cz.solmetro.sfa.entities.PromoActionType;
import cz.solmetro.sfa.entities.RecurrenceMode;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class PromoActionFilter extends DaoFilterBase implements Serializable {

    private static final long serialVersionUID = 177051417256916712L;

    /**
     * state must equal one value; states becomes an IN clause accepting any value in the array.
     */
    public PromoActionState state;
    public PromoActionState[] states;
    /**
     * visibleFromTo caps visible_from (visible_from <= value) and visibleToFrom floors visible_to
     * (visible_to >= value). Setting both to D keeps actions whose visibility covers D and have
     * both bounds set.
     */
    public SfaDate visibleFromTo;
    public SfaDate visibleToFrom;
    /**
     * These OrNull bounds also accept rows where valid_from or valid_to is null, so a missing
     * bound counts as open.
     */
    public SfaDate validFromToOrNull;
    public SfaDate validToFromOrNull;
    public List<UUID> uids;
    /**
     * Keeps actions whose area_scopes_id set has a member with this org unit, or actions that have
     * no area set.
     */
    public UUID areaId;
    /**
     * Keeps actions linked to a customer distributor whose area_scopes_id set contains this org
     * unit.
     */
    public UUID customerDistributorAreaId;
    /**
     * Passed to the inherited subQuery helper, which ties action_type_id to the id of
     * PromoActionType rows.
     */
    public PromoActionTypeFilter promoActionTypeFilter;
    public Boolean isCheckMandatory;

    public SfaDate visibleFromToOrNull;
    public SfaDate visibleToFromOrNull;

    /**
     * With availableFor = D, the start side passes if visible_from <= D or action_from <= D, or,
     * when both are null, valid_from <= D. The end side mirrors this with visible_to, action_to
     * and valid_to >= D. Example: visible_from is null, action_from is Mar 5 and D is Mar 10, so
     * the start side passes.
     */
    public SfaDate availableFor;

    /**
     * Keeps actions linked to a distributor that has an Active assignment to this customer.
     */
    public UUID customerIdForAssignedDistributor;
    /**
     * The Customer with this id is loaded and handed to the customer scope clause.
     */
    public UUID customerIdInScope;

    public RecurrenceMode recurrenceMode;
    public SortingClause sorting;

    /**
     * Filter will return {@link PromoAction}s valid at this date (valid from is not after it and valid to is not before it
     * or is not set).
     */
    public SfaDate actualDate;

    /**
     * Filter will return {@link PromoAction}s that become valid after this date and are visible at this date.
     */
    public SfaDate futureFromDate;

    /**
     * A fresh array is built on each call. The customer scope clause has no null guard; it gets
     * the id column, the PromoAction server type plus three level types, and the loaded customer.
     */
    @Override
    public IClause[] getFilter() {
        // futureFromDate = F requires valid_from > F, with visible_from <= F and visible_to >= F,
        // where a null counts as open. Example: valid_from Jun 1, visible_from May 1, visible_to
        // null and F = May 15 passes. actualDate = A requires valid_from <= A and valid_to >= A or
        // null.
        return new IClause[] { //
                new ClauseCollection(super.getFilter()), //
                new EqualFilter("state", state), //
                states == null ? null : new InFilter("state", Arrays.asList(states)), //
                new LessThanOrEqualFilter("visible_from", visibleFromTo), //
                new GreaterThanOrEqualFilter("visible_to", visibleToFrom), //
                visibleFromToOrNull == null ? null : new OrFilter(new LessThanOrEqualFilter("visible_from", visibleFromToOrNull),
                        new IsNullFilter("visible_from")), //
                visibleToFromOrNull == null ? null : new OrFilter(new GreaterThanOrEqualFilter("visible_to", visibleToFromOrNull),
                        new IsNullFilter("visible_to")), //
                new InFilter("id", uids), //
                validFromToOrNull == null ? null : new OrFilter(new LessThanOrEqualFilter("valid_from", validFromToOrNull),
                        new IsNullFilter("valid_from")), //
                validToFromOrNull == null ? null : new OrFilter(new GreaterThanOrEqualFilter("valid_to", validToFromOrNull),
                        new IsNullFilter("valid_to")), //

                // obsahuje actionFrom a actionTo
                availableFor == null ? null : new OrFilter( //
                        new LessThanOrEqualFilter("visible_from", availableFor), //
                        new LessThanOrEqualFilter("action_from", availableFor), //
                        new AndFilter( //
                                new IsNullFilter("visible_from"), //
                                new IsNullFilter("action_from"), //
                                new LessThanOrEqualFilter("valid_from", availableFor)//
                        )//
                ), availableFor == null ? null : new OrFilter( //
                        new GreaterThanOrEqualFilter("visible_to", availableFor), //
                        new GreaterThanOrEqualFilter("action_to", availableFor), //
                        new AndFilter( //
                                new IsNullFilter("visible_to"), //
                                new IsNullFilter("action_to"), //
                                new GreaterThanOrEqualFilter("valid_to", availableFor)//
                        )//
                ), //
                new CustomerScopeDefinitionFilterClause("id", //
                        new String[] { getServerType(PromoAction.class), "SFA;PromoActionLevel0", //
                                "SFA;PromoActionLevel1", "SFA;PromoActionLevel2" },
                        SfaApp.getInstance().getDao(Customer.class).load(customerIdInScope)), //
                areaId == null ? null : new OrFilter(//
                        new ExistsFilter<OrgUnitSetMember>(SfaApp.getInstance().getDao(OrgUnitSetMember.class).getDbDao(), //
                                new EqualToColumnFilter("entity_set_id", "tblPromoAction", "area_scopes_id"), //
                                new EqualFilter("org_unit_id", areaId)),
                        new IsNullFilter("area_scopes_id")), //
                customerDistributorAreaId == null ? null : new ExistsFilter<PromoActionCustomerDistributor>(
                        SfaApp.getInstance().getDao(PromoActionCustomerDistributor.class).getDbDao(), //
                        new EqualToColumnFilter("promo_action_id", "tblPromoAction", "id"), //
                        new SubQueryFilter("customer_distributor_id",
                                SfaApp.getInstance().getDao(CustomerDistributor.class).getDbDao(), "id",
                                new SubQueryFilter("area_scopes_id",
                                        SfaApp.getInstance().getDao(OrgUnitSetMember.class).getDbDao(), "entity_set_id",
                                        new EqualFilter("org_unit_id", customerDistributorAreaId)))//
                        ), //
                customerIdForAssignedDistributor == null ? null : new ExistsFilter<PromoActionCustomerDistributor>(
                        SfaApp.getInstance().getDao(PromoActionCustomerDistributor.class).getDbDao(), //
                        new EqualToColumnFilter("promo_action_id", "tblPromoAction", "id"), //
                        new SubQueryFilter("customer_distributor_id",
                                SfaApp.getInstance().getDao(CustomerAssignedDistributor.class).getDbDao(),
                                "customer_distributor_id", new EqualFilter(
                                        "customer_id",
                                        customerIdForAssignedDistributor), new EqualFilter("state", EntityState.Active)//
                        )//
                        ), //
                subQuery("action_type_id", SfaApp.getInstance().getDao(PromoActionType.class).getDbDao(), "id",
                        promoActionTypeFilter), //
                new EqualFilter("is_check_mandatory", isCheckMandatory), //
                new EqualFilter("recurrence_mode", recurrenceMode), //
                sorting, //
                futureFromDate == null ? null : new AndFilter(new GreaterThanFilter("valid_from", futureFromDate), //
                        new OrFilter(new LessThanOrEqualFilter("visible_from", futureFromDate), new IsNullFilter(
                                "visible_from")), //
                        new OrFilter(new GreaterThanOrEqualFilter("visible_to", futureFromDate), new IsNullFilter(
                                "visible_to")) //
                ), actualDate == null ? null : new AndFilter( //
                        new LessThanOrEqualFilter("valid_from", actualDate), //
                        new OrFilter(new GreaterThanOrEqualFilter("valid_to", actualDate), new IsNullFilter("valid_to")) //
                ) };
    }

    /**
     * A ready value for the sorting field, ordering by name in ascending order.
     */
    public static SortingClause getSortingByName() {
        return new SortingClause("name", SortingDirection.ASC, true);
    }
}
