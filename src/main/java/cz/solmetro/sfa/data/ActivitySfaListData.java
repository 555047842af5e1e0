/*
 * Holds one row of an activity list for a single realization date, combining the activity with its
 * type, scenario, customer, segment, acquisition reason and order totals. getByFilter builds one
 * SQL select through SelectCommand, runs it on the tenant's readable database and turns each
 * cursor row into a snapshot whose fields are all final except position, which the tour-plan
 * comparator sorts on. The snapshot answers visit-frequency questions from the customer's last
 * visit date. It loads the full ActivitySfa entity on demand through the application DAO, which is
 * also how it serves IActivityProvider.
 */
package cz.solmetro.sfa.data;

import android.database.Cursor;
import android.database.SQLException;

import cz.solmetro.amber.collections.CollectionUtils;
import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.dao.OrWhereClause;
import cz.solmetro.amber.dao.RawSelectClause;
import cz.solmetro.amber.dao.SelectCommand;
import cz.solmetro.amber.dao.WhereClause;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.utils.CursorUtils;
import cz.solmetro.amber.utils.DateUtils;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.AcquisitionResultReasonType;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.ActivityTypeCategory;
import cz.solmetro.sfa.entities.OrderState;
import cz.solmetro.sfa.filters.ActivitySfaFilter;
import cz.solmetro.sfa.ui.listeners.IActivityProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Serializable list row; serializing an instance also writes tenant and dayInfoProxy, because
 * neither field is transient.
 */
public class ActivitySfaListData implements IActivityProvider, Serializable {


    /**
     * Orders rows by ascending position for the tour plan. Every compared row needs a non-null
     * position, since intValue is called on it directly. Positions 3 and 7 give a negative result,
     * so the row at 3 sorts first.
     */
    public final static Comparator<ActivitySfaListData> tourplanComparator = new Comparator<ActivitySfaListData>() {
        @Override
        public int compare(ActivitySfaListData lhs, ActivitySfaListData rhs) {
            // The int values are widened to double before comparing, which is exact for any int,
            // so the order matches plain integer order.
            return Double.compare(lhs.position.intValue(), rhs.position.intValue());
        }
    };
    private static final long serialVersionUID = 695522825625551524L;
    public final ITenant tenant;
    public final UUID id;
    public final UUID typeId;
    public final String typeName;
    public final ActivityTypeCategory category;
    public final ActivityState state;
    public final SfaDate realizationDate;
    public final Date realizationBegin;
    public final Date realizationEnd;
    public final Date plannedDateTime;
    public final UUID scenarioId;
    public final Integer plannedDuration;
    public final String customerName;
    public final UUID customerId;
    public final String customerContactName;
    public final String customerPhone;
    public final String customerStreet;
    public final String customerCity;
    public final String customerSegmentName;
    public final String customerTypeName;
    /**
     * Filled from the computed lastVisitDate column: the later of the optimization record's last
     * activity date and the customer's own last visit date, or whichever of them exists.
     */
    public final Date customerLastVisitDate;
    public final Integer visitFrequency;
    public final AcquisitionResultReasonType acquisitionResultReasonType;
    public final String acquisitionResultReasonName;
    /**
     * getByFilter coalesces this and the following totals to 0, so the rows it builds hold 0
     * rather than null when an activity has no realized, confirmed or delivered orders.
     */
    public final Long totalUniqueSku;
    public final Long totalPriceWithoutVAT;
    public final Long totalPriceWithVAT;
    public final Long totalPcs;
    public final Long ordersCnt;
    public final UserDayInfoProxy dayInfoProxy;
    /**
     * Read as a required primitive from the activity type, while excludedByScenario stays a
     * nullable Boolean because the scenario is left-joined and may be absent.
     */
    public final boolean excludedByActivityType;
    public final Boolean excludedByScenario;
    /**
     * The only non-final field, so callers can renumber rows and then sort them with
     * tourplanComparator.
     */
    public Integer position;

    /**
     * Arguments are stored as given, except that a null segment or type name becomes an empty
     * string, so those two fields are never null. The parameter order differs from the field
     * order: customerId precedes customerName and position follows visitFrequency, so callers must
     * match the signature, not the field list.
     */
    public ActivitySfaListData(final ITenant tenant, final UUID id, final UUID typeId, final String typeName, final ActivityTypeCategory category, final ActivityState state, final SfaDate realizationDate, final Date realizationBegin, final Date realizationEnd, final Date plannedDateTime, final UUID scenarioId,
                               final Integer plannedDuration, final UUID customerId, final String customerName, final String customerContactName, final String customerPhone,
                               final String customerStreet, final String customerCity, final String customerSegmentName, final String customerTypeName, final Date customerLastVisitDate,
                               final Integer visitFrequency, final Integer position, final AcquisitionResultReasonType acquisitionResultReasonType, final String acquisitionResultReasonName,
                               final Long totalUniqueSku, final Long totalPriceWithoutVAT, final Long totalPriceWithVAT, final Long totalPcs, final Long ordersCnt, final UserDayInfoProxy dayInfoProxy,
                               final boolean excludedByActivityType, final Boolean excludedByScenario) {
        this.tenant = tenant;
        this.id = id;
        this.typeId = typeId;
        this.typeName = typeName;
        this.category = category;
        this.state = state;
        this.realizationDate = realizationDate;
        this.realizationBegin = realizationBegin;
        this.realizationEnd = realizationEnd;
        this.plannedDateTime = plannedDateTime;
        this.scenarioId = scenarioId;
        this.plannedDuration = plannedDuration;
        this.customerName = customerName;
        this.customerId = customerId;
        this.customerContactName = customerContactName;
        this.customerPhone = customerPhone;
        this.customerStreet = customerStreet;
        this.customerCity = customerCity;
        this.customerSegmentName = (customerSegmentName == null) ? "" : customerSegmentName;
        this.customerTypeName = (customerTypeName != null) ? customerTypeName : "";
        this.customerLastVisitDate = customerLastVisitDate;
        this.visitFrequency = visitFrequency;
        this.position = position;
        this.acquisitionResultReasonType = acquisitionResultReasonType;
        this.acquisitionResultReasonName = acquisitionResultReasonName;
        this.totalUniqueSku = totalUniqueSku;
        this.totalPriceWithoutVAT = totalPriceWithoutVAT;
        this.totalPriceWithVAT = totalPriceWithVAT;
        this.totalPcs = totalPcs;
        this.ordersCnt = ordersCnt;
        this.dayInfoProxy = dayInfoProxy;
        this.excludedByActivityType = excludedByActivityType;
        this.excludedByScenario = excludedByScenario;
    }

    /**
     * Returns the rows for filter.realizationDate from the tenant's database, ordered by position
     * ascending and capped at filter.limitRows. Each column is added under an alias, and the
     * cursor is later read by those alias names, so renaming an alias here needs the same change
     * in the getColumnIndex calls below.
     */
    public static List<cz.solmetro.sfa.data.ActivitySfaListData> getByFilter(final ActivitySfaFilter filter, final ITenant tenant, final UserDayInfoProxy dayInfoProxy) {

        final SelectCommand cmd = new SelectCommand();
        cmd.addColumn("tblActivitySfa", "id", "id");
        cmd.addColumn("tblActivitySfa", "type_id", "typeId");
        cmd.addColumn("tblActivityType", "name", "typeName");
        cmd.addColumn("tblActivityType", "category", "category");
        cmd.addColumn("tblActivitySfa", "state", "state");
        cmd.addColumn("tblActivitySfa", "realization_date", "realizationDate");
        cmd.addColumn("tblActivitySfa", "realization_begin", "realizationBegin");
        cmd.addColumn("tblActivitySfa", "realization_end", "realizationEnd");
        cmd.addColumn("tblActivitySfa", "planned_date_time", "plannedDateTime");
        cmd.addColumn("tblActivitySfa", "scenario_definition_id", "scenarioId");
        cmd.addColumn("tblActivitySfa", "planned_duration", "plannedDuration");
        cmd.addColumn("tblCustomer", "id", "customerId");
        cmd.addColumn("tblCustomer", "name", "customerName");
        cmd.addColumn("tblCustomer", "contact_name", "customerContactName");
        cmd.addColumn("tblCustomer", "phone", "customerPhone");
        cmd.addColumn("tblCustomer", "street", "customerStreet");
        cmd.addColumn("tblCustomer", "city", "customerCity");
        cmd.addColumn("tblCustomerSegment", "name", "customerSegmentName");
        cmd.addColumn("tblCustomerType", "name", "customerTypeName");
        // The alias is spelled visitFreqency, and the index lookup further down uses the identical
        // string, so both must change together.
        cmd.addColumn("tblCustomer", "visit_frequency", "visitFreqency");
        cmd.addColumn("tblActivitySfa", "position", "position");
        cmd.addColumn("tblActivitySfa", "acquisition_result_reason_type", "acquisitionResultReasonType");
        cmd.addColumn("tblAcquisitionResultReason", "name", "acquisitionResultReasonName");
        cmd.addColumn("tblActivityType", "exclude_from_route_planning_and_optimization", "excludedByActivityType");
        cmd.addColumn("tblScenario", "exclude_from_route_planning_and_optimization", "excludedByScenario");

        // In SQLite a multi-argument max returns null if any argument is null, so the two trailing
        // coalesce arguments supply whichever date exists. If both are present the later one is
        // returned, if only one is present that one is returned, and if neither is present the
        // result is null.
        cmd.addColumn(new RawSelectClause(
                "coalesce(max(tblCustomerOptimization.last_activity_date_for_list, tblCustomer.last_visit_date),tblCustomerOptimization.last_activity_date_for_list, tblCustomer.last_visit_date)", "lastVisitDate"));

        // Each order subquery is correlated to the current activity and takes only orders in the
        // realized, confirmed or delivered states, whose values are concatenated into the SQL text
        // from OrderState. coalesce turns the null sum of an activity with no such orders into 0.
        cmd.addColumn(new RawSelectClause(
                        "coalesce((SELECT sum(total_unique_sku) " +
                                "FROM tblOrder " +
                                "WHERE tblOrder.activity_id = tblActivitySfa.id " +
                                " AND tblOrder.state IN ('" + OrderState.REALIZED.getValue() + "','" + OrderState.CONFIRMED.getValue() + "','" + OrderState.DELIVERED.getValue() + "')" +
                                "),0)", "totalUniqueSku"
                )
        );

        cmd.addColumn(new RawSelectClause(
                        "coalesce((SELECT sum(total_price_without_vat) " +
                                "FROM tblOrder " +
                                "WHERE tblOrder.activity_id = tblActivitySfa.id " +
                                " AND tblOrder.state IN ('" + OrderState.REALIZED.getValue() + "','" + OrderState.CONFIRMED.getValue() + "','" + OrderState.DELIVERED.getValue() + "')" +
                                "),0)", "totalPriceWithoutVAT"
                )
        );

        cmd.addColumn(new RawSelectClause(
                        "coalesce((SELECT sum(total_price_with_vat) " +
                                "FROM tblOrder " +
                                "WHERE tblOrder.activity_id = tblActivitySfa.id " +
                                " AND tblOrder.state IN ('" + OrderState.REALIZED.getValue() + "','" + OrderState.CONFIRMED.getValue() + "','" + OrderState.DELIVERED.getValue() + "')" +
                                "),0)", "totalPriceWithVAT"
                )
        );

        cmd.addColumn(new RawSelectClause(
                        "coalesce((SELECT sum(amount_of_basic_units) " +
                                "FROM tblOrder " +
                                "WHERE tblOrder.activity_id = tblActivitySfa.id " +
                                " AND tblOrder.state IN ('" + OrderState.REALIZED.getValue() + "','" + OrderState.CONFIRMED.getValue() + "','" + OrderState.DELIVERED.getValue() + "')" +
                                "),0)", "totalPcs"
                )
        );

        // count already yields 0 when no order matches, and it is wrapped in coalesce the same way
        // as the sums above.
        cmd.addColumn(new RawSelectClause(
                        "coalesce((SELECT count(id) " +
                                "FROM tblOrder " +
                                "WHERE tblOrder.activity_id = tblActivitySfa.id " +
                                " AND tblOrder.state IN ('" + OrderState.REALIZED.getValue() + "','" + OrderState.CONFIRMED.getValue() + "','" + OrderState.DELIVERED.getValue() + "')" +
                                "),0)", "ordersCnt"
                )
        );

        // tblActivitySfa is the base table and tblActivityType is inner-joined, so an activity
        // whose type row is missing is not returned. The remaining tables are left-joined, so a
        // missing scenario, customer, segment, type, reason or optimization record leaves nulls
        // instead of dropping the row.
        cmd.addJoin("tblActivitySfa");
        cmd.addJoin("tblActivityType", "id", "tblActivitySfa", "type_id");
        cmd.addLeftJoin("tblScenario", "id", "tblActivitySfa", "scenario_definition_id");
        cmd.addLeftJoin("tblCustomer", "id", "tblActivitySfa", "customer_id");

        cmd.addLeftJoin("tblCustomerSegment", "id", "tblCustomer", "segment_id");
        cmd.addLeftJoin("tblCustomerType", "id", "tblCustomer", "type_id");
        cmd.addLeftJoin("tblAcquisitionResultReason", "id", "tblActivitySfa", "acquisition_result_reason_id");
        cmd.addLeftJoin("tblCustomerOptimization", "customer_id", "tblCustomer", "id");

        // Only activities on exactly the filter's realization date are selected.
        cmd.addWhere("tblActivitySfa", "realization_date", WhereClause.Operator.EQUAL, filter.realizationDate);

        // When area ids are given, rows are further limited to activities planned or performed by
        // filter.forUserId or assigned to one of those areas, with the UUIDs turned into strings
        // for the IN list. When forAreasIds is null, no user or area restriction is added at all.
        if (filter.forAreasIds != null) {
            cmd.addWhere(
                    new OrWhereClause(
                            (Arrays.asList(
                                    (new WhereClause("tblActivitySfa", "planned_by_id", WhereClause.Operator.EQUAL, filter.forUserId)),
                                    (new WhereClause("tblActivitySfa", "performed_by_id", WhereClause.Operator.EQUAL, filter.forUserId)),
                                    (new WhereClause("tblActivitySfa", "area_id", WhereClause.Operator.IN, CollectionUtils.convert(filter.forAreasIds, UUID::toString).toArray(new String[0])))
                            ))
                    )
            );
        }
        cmd.addOrder("tblActivitySfa", "position", "ASC");
        cmd.setLimit(filter.limitRows);

        final List<ActivitySfaListData> list = new ArrayList<>();
        // The cursor is opened before the try, so the finally block only closes a cursor that was
        // actually created.
        final Cursor cursor = DbAdapter.getInstance().getDb(tenant).getReadableDatabase().rawQuery(cmd.createQuery(), new String[0]);
        try {

        // On an empty result moveToFirst leaves the cursor past the end, so the loop below never
        // runs and an empty list is returned.
        cursor.moveToFirst();

        // Column indexes are resolved once by alias before the loop rather than for every row.
        final int id = cursor.getColumnIndex("id");
        final int typeId = cursor.getColumnIndex("typeId");
        final int typeName = cursor.getColumnIndex("typeName");
        final int category = cursor.getColumnIndex("category");
        final int state = cursor.getColumnIndex("state");
        final int realizationDate = cursor.getColumnIndex("realizationDate");
        final int realizationBegin = cursor.getColumnIndex("realizationBegin");
        final int realizationEnd = cursor.getColumnIndex("realizationEnd");
        final int plannedDateTime = cursor.getColumnIndex("plannedDateTime");
        final int scenarioId = cursor.getColumnIndex("scenarioId");
        final int plannedDuration = cursor.getColumnIndex("plannedDuration");
        final int customerId = cursor.getColumnIndex("customerId");
        final int customerName = cursor.getColumnIndex("customerName");
        final int customerContactName = cursor.getColumnIndex("customerContactName");
        final int customerPhone = cursor.getColumnIndex("customerPhone");
        final int customerStreet = cursor.getColumnIndex("customerStreet");
        final int customerCity = cursor.getColumnIndex("customerCity");
        final int customerSegmentName = cursor.getColumnIndex("customerSegmentName");
        final int customerTypeName = cursor.getColumnIndex("customerTypeName");
        final int acquisitionResultReasonType = cursor.getColumnIndex("acquisitionResultReasonType");
        final int acquisitionResultReasonName = cursor.getColumnIndex("acquisitionResultReasonName");
        final int excludedByActivityType = cursor.getColumnIndex("excludedByActivityType");
        final int excludedByScenario = cursor.getColumnIndex("excludedByScenario");
        final int visitFrequency = cursor.getColumnIndex("visitFreqency");
        final int position = cursor.getColumnIndex("position");
        final int lastVisitDate = cursor.getColumnIndex("lastVisitDate");
        final int totalUniqueSku = cursor.getColumnIndex("totalUniqueSku");
        final int totalPriceWithoutVAT = cursor.getColumnIndex("totalPriceWithoutVAT");
        final int totalPriceWithVAT = cursor.getColumnIndex("totalPriceWithVAT");
        final int totalPcs = cursor.getColumnIndex("totalPcs");
        final int ordersCnt = cursor.getColumnIndex("ordersCnt");

        while (!cursor.isAfterLast()) {
            try {
                // Values are passed in constructor parameter order, and the caller's dayInfoProxy
                // is shared by every row built here.
                list.add(
                        new ActivitySfaListData(
                                tenant,
                                CursorUtils.getUUID(cursor, id, false),
                                CursorUtils.getUUID(cursor, typeId, false),
                                CursorUtils.getString(cursor, typeName, false),
                                CursorUtils.getEnum(cursor, category, false, ActivityTypeCategory.class),
                                CursorUtils.getEnum(cursor, state, false, ActivityState.class),
                                CursorUtils.getSfaDate(cursor, realizationDate, false),
                                CursorUtils.getDate(cursor, realizationBegin, true),
                                CursorUtils.getDate(cursor, realizationEnd, true),
                                CursorUtils.getDate(cursor, plannedDateTime, true),
                                CursorUtils.getUUID(cursor, scenarioId, true),
                                CursorUtils.getInteger(cursor, plannedDuration, true),
                                CursorUtils.getUUID(cursor, customerId, true),
                                CursorUtils.getString(cursor, customerName, true),
                                CursorUtils.getString(cursor, customerContactName, true),
                                CursorUtils.getString(cursor, customerPhone, true),
                                CursorUtils.getString(cursor, customerStreet, true),
                                CursorUtils.getString(cursor, customerCity, true),
                                CursorUtils.getString(cursor, customerSegmentName, true),
                                CursorUtils.getString(cursor, customerTypeName, true),
                                CursorUtils.getDate(cursor, lastVisitDate, true),
                                CursorUtils.getInteger(cursor, visitFrequency, true),
                                CursorUtils.getInteger(cursor, position, true),
                                CursorUtils.getEnum(cursor, acquisitionResultReasonType, false, AcquisitionResultReasonType.class),
                                CursorUtils.getString(cursor, acquisitionResultReasonName, true),
                                CursorUtils.getLong(cursor, totalUniqueSku, false),
                                CursorUtils.getLong(cursor, totalPriceWithoutVAT, false),
                                CursorUtils.getLong(cursor, totalPriceWithVAT, false),
                                CursorUtils.getLong(cursor, totalPcs, false),
                                CursorUtils.getLong(cursor, ordersCnt, false),
                                dayInfoProxy,
                                CursorUtils.getBoolean(cursor, excludedByActivityType, false),
                                CursorUtils.getBoolean(cursor, excludedByScenario, true)
                        )
                );
            } catch (final SfaException e) {
                // Any SfaException from reading a row is rethrown as the unchecked Android
                // SQLException with the same message, which abandons the whole list; the finally
                // block still closes the cursor.
                throw new SQLException(e.getMessage());
            }
            cursor.moveToNext();
        }
        } finally {
            cursor.close();
        }

        return list;
    }

    /**
     * True when the customer's last visit is strictly older than visitFrequency days before now,
     * and false when either value is missing. With visitFrequency 14 and a last visit 20 days ago,
     * the limit is 14 days ago and the visit comes before it, so the result is true. A visit 10
     * days ago gives false.
     */
    public boolean isFrequencyOver() {
        if (customerLastVisitDate != null && visitFrequency != null) {
            final Date frequencyLimit = DateUtils.addDays(new Date(), -visitFrequency);
            if (customerLastVisitDate.before(frequencyLimit))
                return true;
            else
                return false;
        }
        return false;
    }

    /**
     * Loads the full ActivitySfa for this row's id and tenant through the application DAO on each
     * call.
     */
    public ActivitySfa getActivity() {
        return SfaApp
                .getInstance()
                .getDao(ActivitySfa.class)
                .load(id, tenant);
    }

    /**
     * Null when no last visit date is known. Otherwise returns the day difference from that date
     * to now, as computed by DateUtils.daysBetween.
     */
    public Long getDaysFromLastVisit() {
        if (customerLastVisitDate == null) {
            return null;
        }
        return DateUtils.daysBetween(customerLastVisitDate, new Date());
    }

    /**
     * Satisfies IActivityProvider by delegating to getActivity, so both paths load the entity the
     * same way.
     */
    @Override
    public ActivitySfa getActivitySfa() {
        return getActivity();
    }
}
