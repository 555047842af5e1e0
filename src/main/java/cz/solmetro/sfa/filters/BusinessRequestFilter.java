/*
 * Builds the query clauses for listing business requests from public criteria fields. getFilter
 * reads the fields once and emits simple equality and range tests. For criteria that reach into
 * traces, activities, categories and org units, it adds hand-written SQL fragments built by the
 * private helpers. Each conditional clause is left null when its field is null, but the customer
 * name and address subquery is built on every call. The sort clause is appended last.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.FullTextFilter;
import cz.solmetro.amber.dao.queryclauses.GreaterThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.IsNullFilter;
import cz.solmetro.amber.dao.queryclauses.LessThanFilter;
import cz.solmetro.amber.dao.queryclauses.LessThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.LikeFilter;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.NotEqualFilter;
import cz.solmetro.amber.dao.queryclauses.OrFilter;
import cz.solmetro.amber.dao.queryclauses.RawFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.dao.queryclauses.SubQueryFilter;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.utils.DateUtils;
import cz.solmetro.amber.utils.Range;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.BusinessRequestState;
import cz.solmetro.sfa.entities.Customer;

import java.util.Date;
import java.util.UUID;

public class BusinessRequestFilter extends DaoFilterBase {
    public UUID categoryId;
    public UUID customerId;
    public UUID assignedToOrgUnitId;
    public UUID assignedToChairId;
    public UUID createdFromMessageId;
    public UUID createdInActivityId;
    public UUID notCreatedInActivityId;
    public UUID resolutionInfoId;
    public UUID resolvedById;
    public UUID createdById;
    public String textLike;
    public String taskCategoryHierarchyPath;
    public String customerNameLike;
    public String customerAddressLike;
    public UUID orgUnitId;

    public BusinessRequestState state;

    public UUID chairId;

    public SfaDate deadlineFrom;
    public SfaDate deadlineTo;

    public Date createdDateFrom;
    public Date createdDateTo;

    public SortingClause sorting = getDefaultSorting();

    public UUID evaluatedInActivity;
    /**
     * When set, keeps requests whose customer has a planned activity in this window, or whose
     * deadline is today or earlier; see getRawFilterForActivityDate.
     */
    public Range<SfaDate> activityRealizationDate;
    /**
     * Tri-state: null leaves the deadline unfiltered, true keeps requests due today or earlier,
     * and false keeps those due today or later or with no deadline.
     */
    public Boolean isAfterDeadline;

    @Override
    public IClause[] getFilter() {

        String rawFilterForActivity = evaluatedInActivity != null ?
                getRawFilterForActivity() :
                null;
        // Keeps only requests that have a trace row recording an evaluation in the given activity.
        IClause filterForActivity = evaluatedInActivity != null ?
                new RawFilter(rawFilterForActivity) :
                null;
        // Any non-null range triggers the raw clause; a null bound adds no condition to it.
        IClause filterForActivityRealization = activityRealizationDate != null ?
                new RawFilter(getRawFilterForActivityDate()) :
                null;
        IClause rawIsAfterDeadline = isAfterDeadline != null ?
                new RawFilter(getRawIsAfterDeadline()) :
                null;
        // Free text must match either the name or the description column.
        IClause or = textLike == null ?
                null :
                new OrFilter(
                        new FullTextFilter("name", textLike),
                        new FullTextFilter("description", textLike)
                );
        IClause taskCategoryClause =
                taskCategoryHierarchyPath != null ?
                        new RawFilter(getRawFilterForTaskCategory()) :
                        null;
        // Matches requests whose customer_id is the id of a customer whose name is like
        // customerNameLike, or whose city or street is like customerAddressLike; the one address
        // text is tested against both columns.
        IClause customerLikeFilter =
                new SubQueryFilter<>("customer_id",
                        SfaApp.getInstance().getDao(Customer.class).getDbDao(),
                        "id",
                        new IClause[]{new OrFilter(
                                new LikeFilter("name", customerNameLike),
                                new LikeFilter("city", customerAddressLike),
                                new LikeFilter("street", customerAddressLike))});
        IClause orgUnitFilter = orgUnitId != null ?
                new RawFilter(getRawFilterForOrgUnit()) :
                null;

        // Excludes requests created in the given activity. The IS NULL branch is needed because in
        // SQL a NULL column never satisfies a not-equal test, so requests with no creating
        // activity would otherwise drop out.
        IClause raw2 = notCreatedInActivityId == null ? null :
                new OrFilter(
                        new NotEqualFilter("created_in_activity_id", this.notCreatedInActivityId),
                        new IsNullFilter("created_in_activity_id"));
        return new IClause[]{
                new ClauseCollection(super.getFilter()),
                new EqualFilter("customer_id", customerId),
                new EqualFilter("created_by_id", createdById),
                new EqualFilter("created_in_activity_id", createdInActivityId),
                raw2,
                new EqualFilter("created_from_message_id", createdFromMessageId),
                new EqualFilter("category_id", categoryId),
                new EqualFilter("assigned_to_org_unit_id", assignedToOrgUnitId),
                new EqualFilter("assigned_to_chair_id", assignedToChairId),
                new EqualFilter("resolution_info_id", resolutionInfoId),
                new EqualFilter("resolved_by_id", resolvedById),
                new EqualFilter("state", state),
                new GreaterThanOrEqualFilter("created_date", createdDateFrom),
                new LessThanFilter("created_date", (createdDateTo != null) ? DateUtils.addDays(createdDateTo, 1) : null),
                new GreaterThanOrEqualFilter("deadline_date", deadlineFrom),
                new LessThanOrEqualFilter("deadline_date", deadlineTo),
                filterForActivity,
                filterForActivityRealization,
                rawIsAfterDeadline,
                or,
                taskCategoryClause,
                customerLikeFilter,
                orgUnitFilter,
                new EqualFilter("assigned_to_chair_id", chairId),
                sorting
        };
    }

    public static SortingClause getDefaultSorting() {
        return new LocalizedColumnSorting("name", SortingDirection.ASC);
    }


    private String getRawFilterForActivity() {
        return "id IN (SELECT request_id FROM tblBusinessRequestTrace WHERE evaluated_in_activity_id = '"
                + evaluatedInActivity + "')";
    }

    /**
     * Starts with the planned-activity EXISTS for the request's customer and adds each date bound
     * only when it is non-null, then ORs in requests due today or earlier. With both bounds null,
     * the clause reduces to: the customer has any planned activity, or deadline_date is on or
     * before today.
     */
    private String getRawFilterForActivityDate() {
        return "(EXISTS (SELECT realization_date FROM tblActivitySfa act" +
                " JOIN tblCustomer cust ON cust.id= act.customer_id" +
                " WHERE cust.id = tblBusinessRequest.customer_id" +
                " AND act.state = '" + ActivityState.PLANNED.getValue() + "'" +
                (activityRealizationDate.getFrom() != null ?
                        " AND act.realization_date >= '" + activityRealizationDate.getFrom() + "'" : "") +
                (activityRealizationDate.getTo() != null ?
                        " AND act.realization_date <= '" + activityRealizationDate.getTo() + "'" : "") + ")" +
                " OR deadline_date <= '" + SfaDate.getToday() + "' )";
    }

    /**
     * Both branches include deadlines equal to today, so a request due today passes whether
     * isAfterDeadline is true or false.
     */
    private String getRawIsAfterDeadline() {
        return isAfterDeadline ?
                "tblBusinessRequest.deadline_date <= '" + SfaDate.getToday() + "' " :
                "(tblBusinessRequest.deadline_date >= '" + SfaDate.getToday() + "' " +
                        "OR tblBusinessRequest.deadline_date is null)";
    }

    /**
     * Prefix match on the category hierarchy path, so the chosen category and every category whose
     * path starts with it qualify.
     */
    private String getRawFilterForTaskCategory() {
        return "(EXISTS (SELECT 1 FROM tblBusinessRequestCategory WHERE hierarchy_path LIKE '"
                + taskCategoryHierarchyPath + "%' AND category_id=id))";
    }

    /**
     * Keeps three kinds of request: those assigned to nobody, those assigned to the given org unit
     * or any unit whose hierarchy path begins with its path, and those assigned to a chair whose
     * org_unit_id is exactly the given unit. The chair branch does not reach chairs in lower
     * units.
     */
    private String getRawFilterForOrgUnit() {
        return "((assigned_to_org_unit_id IS NULL AND assigned_to_chair_id IS NULL)" +
                " OR EXISTS (SELECT 1 FROM tblOrgUnit WHERE hierarchy_path LIKE" +
                " (SELECT hierarchy_path || '%' FROM tblOrgUnit WHERE id = '"+ orgUnitId +"')" +
                " AND assigned_to_org_unit_id=id) " +
                " OR EXISTS (SELECT 1 FROM tblChair WHERE org_unit_id = '"+ orgUnitId +"' AND assigned_to_chair_id = id))";
    }
}
