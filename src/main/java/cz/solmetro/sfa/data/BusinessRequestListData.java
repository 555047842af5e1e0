/*
 * Loads business requests for a list screen. `select` turns a `BusinessRequestListFilter` into one
 * SQL string through `SelectCommand`, and `getByFilter` runs that string on the readable database
 * and maps each row into an immutable instance. Each filter field that is set narrows or orders
 * the result, so a filter with nothing set returns every request. The left joins keep each request
 * together with its customer, category and resolution info. Besides plain columns, the query
 * computes `actDate`, the customer's next planned activity from today on; it feeds
 * `nextRealizationDate` and the `BY_NEXT_ACTIVITY` sort.
 */
package cz.solmetro.sfa.data;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.IWhereClause;
import cz.solmetro.amber.dao.OrWhereClause;
import cz.solmetro.amber.dao.RawSelectClause;
import cz.solmetro.amber.dao.RawWhereClause;
import cz.solmetro.amber.dao.SelectCommand;
import cz.solmetro.amber.dao.WhereClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.dao.sql.FullTextFilter;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.utils.DateUtils;
import cz.solmetro.amber.utils.EnumUtils;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.BusinessRequestState;
import cz.solmetro.sfa.filters.BusinessRequestListFilter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class BusinessRequestListData {
    /**
     * Pattern that `convertDate` applies, with the default locale, to turn timestamp text into a
     * `Date`.
     */
    public static final String SQL_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSSSSS";

    public final UUID requestId;
    public final UUID categoryId;
    public final UUID createdById;
    public final UUID customerId;
    public final SfaDate deadlineDate;
    /**
     * Date of the earliest planned activity of the request's customer on or after today, taken
     * from the computed `actDate` column; null when there is no such activity or no customer.
     */
    public final SfaDate nextRealizationDate;
    public final String code;
    public final String name;
    public final String description;
    public final String customerName;
    public final BusinessRequestState state;
    public final UUID resolutionInfoId;

    public BusinessRequestListData(UUID requestId, UUID categoryId, UUID createdById, UUID customerId, SfaDate deadlineDate, SfaDate nextRealizationDate, String code, String name, String description, String customerName, BusinessRequestState state, UUID resolutionInfoId) {
        this.requestId = requestId;
        this.categoryId = categoryId;
        this.createdById = createdById;
        this.customerId = customerId;
        this.deadlineDate = deadlineDate;
        this.nextRealizationDate = nextRealizationDate;
        this.code = code;
        this.name = name;
        this.description = description;
        this.customerName = customerName;
        this.state = state;
        this.resolutionInfoId = resolutionInfoId;
    }

    /**
     * Runs the query built by `select(filter)` and returns one item per row in query order, or an
     * empty list when nothing matches. The cursor is closed in `finally` even when mapping a row
     * throws.
     */
    public static List<BusinessRequestListData> getByFilter(BusinessRequestListFilter filter) {
        List<BusinessRequestListData> results = new ArrayList<>();
        SQLiteDatabase db = DbAdapter.getInstance().getDb().getReadableDatabase();
        String query = select(filter);
        Cursor cursor = db.rawQuery(query, new String[]{});
        try {

        // `Id` and `CreatedById` are parsed without a null check, so `UUID.fromString` throws on a
        // row where either is null. Every other UUID and date column is checked with `isNull`
        // first and becomes null. Dates are read as long values and wrapped in `SfaDate`.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            results.add(new BusinessRequestListData(
                    UUID.fromString(cursor.getString(cursor.getColumnIndex("Id"))),
                    cursor.isNull(cursor.getColumnIndex("CategoryId")) ? null : UUID.fromString(cursor.getString(cursor.getColumnIndex("CategoryId"))),
                    UUID.fromString(cursor.getString(cursor.getColumnIndex("CreatedById"))),
                    cursor.isNull(cursor.getColumnIndex("CustomerId")) ? null : UUID.fromString(cursor.getString(cursor.getColumnIndex("CustomerId"))),
                    cursor.isNull(cursor.getColumnIndex("DeadlineDate")) ? null : new SfaDate(cursor.getLong(cursor.getColumnIndex("DeadlineDate"))),
                    cursor.isNull(cursor.getColumnIndex("actDate")) ? null : new SfaDate(cursor.getLong(cursor.getColumnIndex("actDate"))),
                    cursor.getString(cursor.getColumnIndex("Code")),
                    cursor.getString(cursor.getColumnIndex("Name")),
                    cursor.getString(cursor.getColumnIndex("Description")),
                    cursor.getString(cursor.getColumnIndex("CustomerName")),
                    EnumUtils.valueToEnum(BusinessRequestState.class, cursor.getString(cursor.getColumnIndex("State"))),
                    cursor.isNull(cursor.getColumnIndex("ResolutionInfoId")) ? null : UUID.fromString(cursor.getString(cursor.getColumnIndex("ResolutionInfoId")))
            ));
        }
        } finally {
            cursor.close();
        }
        return results;
    }

    /**
     * Only builds the SQL text; `filter` must not be null. Each optional block below contributes
     * only when its filter field is set.
     */
    public static String select(BusinessRequestListFilter filter) {
        SelectCommand cmd = new SelectCommand();
        // These aliases are the names `getByFilter` reads through `getColumnIndex`, so renaming
        // one here needs the same change there.
        cmd.addColumn("tblBusinessRequest", "id", "Id");
        cmd.addColumn("tblBusinessRequest", "name", "Name");
        cmd.addColumn("tblBusinessRequest", "code", "Code");
        cmd.addColumn("tblBusinessRequest", "description", "Description");
        cmd.addColumn("tblBusinessRequest", "category_id", "CategoryId");
        cmd.addColumn("tblBusinessRequest", "created_date", "CreatedDate");
        cmd.addColumn("tblBusinessRequest", "created_by_id", "CreatedById");
        cmd.addColumn("tblBusinessRequest", "deadline_date", "DeadlineDate");
        cmd.addColumn("tblBusinessRequest", "state", "State");
        cmd.addColumn("tblBusinessRequest", "resolution_info_id", "ResolutionInfoId");
        cmd.addColumn("tblCustomer", "name", "CustomerName");
        cmd.addColumn("tblCustomer", "code", "CustomerCode");
        // `actDate` is a scalar subquery, for which SQLite takes the first row. The ascending
        // order makes that the earliest `realization_date` of a `PLANNED` activity for the
        // request's customer that is not before today, or NULL when there is none.
        cmd.addColumn(new RawSelectClause(
                "SELECT realization_date FROM tblActivitySfa act " +
                        "JOIN tblCustomer cust ON cust.id= act.customer_id " +
                        "WHERE cust.id = tblBusinessRequest.customer_id AND " +
                        "act.state = '" + ActivityState.PLANNED.getValue() + "' AND " +
                        "act.realization_date >= '" + SfaDate.getToday() + "' " +
                "order by act.realization_date asc",
                "actDate"));
        cmd.addColumn("tblCustomer", "id", "CustomerId");
        cmd.addColumn("tblCustomer", "city", "CustomerAddressCity");
        cmd.addColumn("tblCustomer", "street", "CustomerAddressStreet");
        cmd.addColumn("tblCustomer", "address_house_number", "CustomerAddressHouseNumber");
        cmd.addColumn("tblCustomer", "address_land_registry_number", "CustomerAddressLandNumber");

        // `tblBusinessRequest` is the base table. The three left joins keep requests that lack a
        // customer, category or resolution info, leaving those columns NULL.
        cmd.addJoin("tblBusinessRequest");
        cmd.addLeftJoin("tblCustomer", "id", "tblBusinessRequest", "customer_id");
        cmd.addLeftJoin("tblBusinessRequestCategory", "id", "tblBusinessRequest", "category_id");
        cmd.addLeftJoin("tblBusinessRequestResolutionInfo", "id", "tblBusinessRequest", "resolution_info_id");

        if (filter.state != null) {
            cmd.addWhere("tblBusinessRequest", "state", WhereClause.Operator.EQUAL, filter.state.getValue());
        }

        if (filter.resolutionInfo != null) {
            cmd.addWhere("tblBusinessRequest", "resolution_info_id", WhereClause.Operator.EQUAL, filter.resolutionInfo.getId());
        }

        // A date range keeps requests whose customer has a planned activity within the bounds, or
        // whose `DeadlineDate` is today or earlier. That deadline branch is the same in all three
        // variants, so overdue requests pass whatever the range.
        if (filter.from != null && filter.to != null) {
            cmd.addWhere("(EXISTS (" +
                    "SELECT realization_date FROM tblActivitySfa act " +
                    "JOIN tblCustomer cust ON cust.id= act.customer_id " +
                    "WHERE cust.id = tblBusinessRequest.customer_id AND " +
                    "act.state = '" + ActivityState.PLANNED.getValue() + "' AND " +
                    "act.realization_date >= '" + filter.from + "' AND " +
                    "act.realization_date <= '" + filter.to + "'" +
                    ") OR DeadlineDate <= '" + SfaDate.getToday() + "' " +
                ")");
        } else if (filter.from != null) {
            // Only a lower bound: planned activities from `filter.from` onwards count, with no
            // upper end.
            cmd.addWhere("(EXISTS (" +
                    "SELECT realization_date FROM tblActivitySfa act " +
                    "JOIN tblCustomer cust ON cust.id= act.customer_id " +
                    "WHERE cust.id = tblBusinessRequest.customer_id AND " +
                    "act.state = '" + ActivityState.PLANNED.getValue() + "' AND " +
                    "act.realization_date >= '" + filter.from + "'" +
                    ") OR DeadlineDate <= '" + SfaDate.getToday() + "' " +
                    ")");
        } else if (filter.to != null) {
            // Only an upper bound: planned activities up to `filter.to` count, with no lower end.
            cmd.addWhere("(EXISTS (" +
                    "SELECT realization_date FROM tblActivitySfa act " +
                    "JOIN tblCustomer cust ON cust.id= act.customer_id " +
                    "WHERE cust.id = tblBusinessRequest.customer_id AND " +
                    "act.state = '" + ActivityState.PLANNED.getValue() + "' AND " +
                    "act.realization_date <= '" + filter.to + "'" +
                    ") OR DeadlineDate <= '" + SfaDate.getToday() + "' " +
                    ")");
        }
        // Lower creation bound is inclusive.
        if (filter.createdFrom != null) {
            cmd.addWhere("tblBusinessRequest", "created_date", WhereClause.Operator.GREATER_THAN_OR_EQUAL, filter.createdFrom);
        }
        if (filter.createdTo != null) {
            // The upper bound is `createdTo` moved by `DateUtils.addDays` with 1 and compared with
            // strict less-than. When that helper gives the next day, `createdTo` 10 March becomes
            // `created_date` < 11 March, which keeps every time of day on 10 March.
            cmd.addWhere("tblBusinessRequest", "created_date", WhereClause.Operator.LESS_THAN, DateUtils.addDays(filter.createdTo, 1));
        }

        if (filter.deadlineFrom != null) {
            cmd.addWhere("tblBusinessRequest", "deadline_date", WhereClause.Operator.GREATER_THAN_OR_EQUAL, filter.deadlineFrom);
        }

        if (filter.deadlineTo != null) {
            // Unlike `createdTo`, `deadlineTo` is used unchanged with an inclusive comparison.
            cmd.addWhere("tblBusinessRequest", "deadline_date", WhereClause.Operator.LESS_THAN_OR_EQUAL, filter.deadlineTo);
        }

        // Null means no restriction. True keeps deadlines on or before today and drops requests
        // without a deadline, since a comparison with NULL is never true. False keeps deadlines on
        // or after today plus those without one, so a deadline of exactly today matches both
        // choices.
        if (filter.isAfterDeadline != null) {
            if (filter.isAfterDeadline) {
                cmd.addWhere("tblBusinessRequest.deadline_date <= '" + SfaDate.getToday() + "' ");
            } else {
                cmd.addWhere("(tblBusinessRequest.deadline_date >= '" + SfaDate.getToday() + "' OR tblBusinessRequest.deadline_date is null)");
            }
        }

        // Any exception while building the text filters is logged and rethrown unchecked, which
        // aborts the query. A null or empty string adds no condition.
        try {
            if (!TextUtils.isEmpty(filter.textLike)) {
                // The text filter passes a row when the `FullTextFilter` on the name or the one on
                // the description matches.
                cmd.addWhere(new OrWhereClause(Arrays.asList(
                        new IWhereClause[]{
                                new RawWhereClause(new FullTextFilter("tblBusinessRequest.name", filter.textLike).asString()),
                                new RawWhereClause(new FullTextFilter("tblBusinessRequest.description", filter.textLike).asString())}
                )));
            }
            if (!TextUtils.isEmpty(filter.customerLike)) {
                cmd.addWhere(new RawWhereClause(new FullTextFilter("tblCustomer.name", filter.customerLike).asString()));
            }
            if (!TextUtils.isEmpty(filter.addressLike)) {
                // The address filter likewise accepts a match on either city or street.
                cmd.addWhere(new OrWhereClause(Arrays.asList(
                        new IWhereClause[]{
                                new RawWhereClause(new FullTextFilter("tblCustomer.city", filter.addressLike).asString()),
                                new RawWhereClause(new FullTextFilter("tblCustomer.street", filter.addressLike).asString())}
                )));
            }
        } catch (Exception ex) {
            LogMessage.logException(ex);
            throw new RuntimeException(ex);
        }

        if (filter.taskCategory != null) {
            // `hierarchy_path` is matched by prefix with `LIKE`, so a category path P matches P
            // itself and every path that starts with P, that is, its descendants.
            cmd.addWhere("(EXISTS (SELECT 1 FROM tblBusinessRequestCategory " +
                    "WHERE hierarchy_path LIKE '" + filter.taskCategory.getHierarchyPath() + "%' AND category_id=id))");
        }

        if (filter.orgUnitId != null) {
            // The org unit is loaded by id only to get its hierarchy path; the subquery then
            // applies the same prefix match to `tblOrgUnit`.
            OrgUnit orgUnit = SfaApp.getInstance().getDao(OrgUnit.class).load(filter.orgUnitId);
            cmd.addWhere("(EXISTS (SELECT 1 FROM tblOrgUnit " +
                    "WHERE hierarchy_path LIKE '" + orgUnit.getHierarchyPath() + "%' AND assigned_to_org_unit_id=id))");
        }

        if (filter.chairId != null) {
            cmd.addWhere("tblBusinessRequest", "assigned_to_chair_id", WhereClause.Operator.EQUAL, filter.chairId);
        }

        // With no `sortingMode`, no ordering is added here.
        if (filter.sortingMode != null) {
            // `DESC` is used only when `sortingDirection` equals `SortingDirection.DESC`; null or
            // any other value gives `ASC`.
            String direction = SortingDirection.DESC.equals(filter.sortingDirection) ? "DESC" : "ASC";
            switch (filter.sortingMode) {
                case NAME:
                    // Text columns sort with `COLLATE LOCALIZED`, the Android SQLite collation
                    // that follows the device locale; date columns sort by stored value.
                    cmd.addOrder("tblBusinessRequest", "name", "COLLATE LOCALIZED " + direction);
                    break;
                case CREATED_DATE:
                    cmd.addOrder("tblBusinessRequest", "created_date", direction);
                    break;
                case DEADLINE:
                    cmd.addOrder("tblBusinessRequest", "deadline_date", direction);
                    break;
                case CUSTOMER:
                    cmd.addOrder("tblCustomer", "name", "COLLATE LOCALIZED " + direction);
                    break;
                case CATEGORY:
                    cmd.addOrder("tblBusinessRequestCategory", "name", "COLLATE LOCALIZED " + direction);
                    break;
                case RESOLUTION_INFO:
                    // Sorts by state first, then by resolution info name within one state, both in
                    // the chosen direction.
                    cmd.addOrder(
                            "tblBusinessRequest.state COLLATE LOCALIZED " + direction
                                + ", tblBusinessRequestResolutionInfo.name COLLATE LOCALIZED " + direction
                    );
                    break;
                case BY_NEXT_ACTIVITY:
                    // Uses the deadline when there is no upcoming planned activity or the deadline
                    // is earlier than the fixed literal, and `actDate` otherwise. `actDate` refers
                    // to the alias of the computed select column.
                    cmd.addOrder(
                        "(CASE " +
                                "WHEN actDate IS NULL OR tblBusinessRequest.deadline_date < '20180425' " +
                                    "THEN tblBusinessRequest.deadline_date " +
                                "ELSE actDate END) " + direction
                    );
            }
        }
        return cmd.createQuery();
    }

    /**
     * Parses text in `SQL_DATE_FORMAT` with a new formatter on each call. A `ParseException` is
     * logged and rethrown as an Android `SQLException` whose message contains the input.
     */
    public static Date convertDate(String pArgs) {
        DateFormat loc = new SimpleDateFormat(SQL_DATE_FORMAT, Locale.getDefault());
        try {
            return loc.parse(pArgs);
        } catch (ParseException e) {
            LogMessage.logException(e);
            throw new SQLException("Error: cannot parse string to date '" + pArgs + "'");
        }
    }
}
