/*
 * Collects optional search criteria for stock movements and turns them into an array of query
 * clauses for the DAO layer. Callers set the public fields they need, then call getFilter, which
 * builds one clause per criterion and puts the sort order last. Range, customer, SKU and
 * item-store criteria are added only when their field is non-null; otherwise they leave a null
 * element. Customer and SKU criteria become nested subqueries through DAOs fetched from the SfaApp
 * singleton, so building them needs the app instance. isEmpty reports whether the main user-facing
 * criteria are all unset.
 */
package cz.solmetro.sfa.filters;

import android.text.TextUtils;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.FilterClause;
import cz.solmetro.amber.dao.queryclauses.FullTextFilter;
import cz.solmetro.amber.dao.queryclauses.GreaterThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.InFilter;
import cz.solmetro.amber.dao.queryclauses.LessThanFilter;
import cz.solmetro.amber.dao.queryclauses.LikeFilter;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.NotEqualFilter;
import cz.solmetro.amber.dao.queryclauses.OrFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.dao.queryclauses.SubQueryFilter;
import cz.solmetro.amber.entities.EnumCollection;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuMovementItem;
import cz.solmetro.sfa.entities.SkuMovementNextTimeState;
import cz.solmetro.sfa.entities.SkuMovementState;
import cz.solmetro.sfa.entities.SkuMovementType;
import cz.solmetro.sfa.entities.SkuStore;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class SkuMovementFilter implements IDaoFilter, Serializable {

    private static final long serialVersionUID = 665693655691527036L;
    /**
     * Date-only bounds on start_date_time, turned into a range in getFilter where the To value
     * covers its whole day.
     */
    public SfaDate StartDateFrom;
    public SfaDate StartDateTo;
    public SfaDate FinishDateFrom;
    public SfaDate FinishDateTo;
    /**
     * Exact instants compared with equality, unlike the day-based range fields above.
     */
    public Date StartDateTime;
    public Date FinishDateTime;
    public UUID SourceStoreId;
    public UUID TargetStoreId;
    /**
     * Matches a movement whose source or target store is this id; it can be combined with the two
     * single-side ids above.
     */
    public UUID SourceOrTargetStoreId;
    public SkuMovementType Type;
    public SkuMovementState State;
    public UUID PurposeId;
    public UUID parentId;
    public UUID CreatedInActivityId;
    /**
     * Excludes movements created in this activity through a not-equal clause on the same column
     * CreatedInActivityId matches.
     */
    public UUID ExcludeCreatedInActivityId;

    public SkuMovementNextTimeState NextTimeState;
    public UUID ReasonId;
    public String CustomerName;
    public String CustomerCode;
    public String SkuName;
    public String SkuCode;
    /**
     * Set of allowed states applied with an IN clause; it is added alongside the single State
     * equality rather than replacing it.
     */
    public EnumCollection<SkuMovementState> states;
    /**
     * Store item id looked up in the movement's items, on either their source or their target
     * side.
     */
    public UUID sourceOrTargetItemStoreId;

    /**
     * Replaceable sort order, appended as the last clause of getFilter; starts as newest start
     * first.
     */
    public SortingClause sorting = getDefaultSorting();

    /**
     * Returns the start-date descending sort; the sorting field takes its initial value from here.
     */
    public static SortingClause getDefaultSorting() {
        return getSortByStartDateDesc();
    }

    /**
     * Sorts by start_date_time descending through a localized column sort.
     */
    public static SortingClause getSortByStartDateDesc() {
        return new LocalizedColumnSorting("start_date_time",
                SortingDirection.DESC);
    }

    /**
     * Builds a new array on each call from the current field values, so field changes show up on
     * the next call. The date fields form a half-open range: From gives start_date_time >= From,
     * and To is advanced one day and compared with less-than. Choosing day D for both fields
     * therefore matches start_date_time >= D and < D+1, which covers every time within day D. The
     * finish date fields follow the same rule.
     */
    @Override
    public IClause[] getFilter() {
        // Customer name and code each OR two subqueries: the movement's source_store_id or
        // target_store_id must be among SkuStore ids whose owner_id is among Customer ids that
        // match, by full text on name or by LIKE on code. SKU name and code select movement ids
        // from SkuMovementItem rows whose sku_id is among matching Sku ids.
        // sourceOrTargetItemStoreId also selects movement ids from items whose source or target
        // store item equals it. The states IN clause is added even when states is null.
        return new IClause[]{
                new EqualFilter("start_date_time", StartDateTime),
                new EqualFilter("finish_date_time", FinishDateTime),
                new EqualFilter("source_store_id", SourceStoreId),
                new EqualFilter("target_store_id", TargetStoreId),
                new OrFilter(
                        new EqualFilter("source_store_id",
                                SourceOrTargetStoreId),
                        new EqualFilter("target_store_id",
                                SourceOrTargetStoreId)),
                new EqualFilter("purpose_id", PurposeId),
                new EqualFilter("reason_id", ReasonId),
                new EqualFilter("state", State),
                new EqualFilter("next_time_state", NextTimeState),
                new EqualFilter("type", Type),
                new EqualFilter("created_in_activity_id", CreatedInActivityId),
                new NotEqualFilter("created_in_activity_id",
                        ExcludeCreatedInActivityId),
                new EqualFilter("parent_id", parentId),
                StartDateFrom == null ? null : new GreaterThanOrEqualFilter("start_date_time", StartDateFrom.toDate()),
                StartDateTo == null ? null : new LessThanFilter("start_date_time", StartDateTo.addDays(1).toDate()),
                FinishDateFrom == null ? null : new GreaterThanOrEqualFilter("finish_date_time", FinishDateFrom.toDate()),
                FinishDateTo == null ? null : new LessThanFilter("finish_date_time", FinishDateTo.addDays(1).toDate()),
                CustomerName == null ? null : new OrFilter(
                        new SubQueryFilter<>(
                                /* Field */
                                "source_store_id",
                                /* SubQuery Dao */
                                SfaApp.getInstance().getDao(SkuStore.class)
                                        .getDbDao(),
                                /* SubQuery Column To Select */
                                "id",
                                /* SubQuery Filter */
                                new FilterClause[]{new SubQueryFilter(
                                        "owner_id",
                                        SfaApp.getInstance()
                                                .getDao(Customer.class)
                                                .getDbDao(),
                                        "id",
                                        new FilterClause[]{new FullTextFilter("name",
                                                CustomerName)})}),
                        new SubQueryFilter<>(
                                /* Field */
                                "target_store_id",
                                /* SubQuery Dao */
                                SfaApp.getInstance().getDao(SkuStore.class)
                                        .getDbDao(),
                                /* SubQuery Column To Select */
                                "id",
                                /* SubQuery Filter */
                                new FilterClause[]{new SubQueryFilter(
                                        "owner_id",
                                        SfaApp.getInstance()
                                                .getDao(Customer.class)
                                                .getDbDao(),
                                        "id",
                                        new FilterClause[]{new FullTextFilter("name",
                                                CustomerName)})})),
                CustomerCode == null ? null : new OrFilter(
                        new SubQueryFilter<>(
                                /* Field */
                                "source_store_id",
                                /* SubQuery Dao */
                                SfaApp.getInstance().getDao(SkuStore.class)
                                        .getDbDao(),
                                /* SubQuery Column To Select */
                                "id",
                                /* SubQuery Filter */
                                new FilterClause[]{new SubQueryFilter(
                                        "owner_id",
                                        SfaApp.getInstance()
                                                .getDao(Customer.class)
                                                .getDbDao(),
                                        "id",
                                        new FilterClause[]{new LikeFilter("code",
                                                CustomerCode)})}),
                        new SubQueryFilter<>(
                                /* Field */
                                "target_store_id",
                                /* SubQuery Dao */
                                SfaApp.getInstance().getDao(SkuStore.class)
                                        .getDbDao(),
                                /* SubQuery Column To Select */
                                "id",
                                /* SubQuery Filter */
                                new FilterClause[]{new SubQueryFilter(
                                        "owner_id",
                                        SfaApp.getInstance()
                                                .getDao(Customer.class)
                                                .getDbDao(),
                                        "id",
                                        new FilterClause[]{new LikeFilter("code",
                                                CustomerCode)})})),
                SkuName == null ? null : new SubQueryFilter<>(
                        /* Field */
                        "id",
                        /* SubQuery Dao */
                        SfaApp.getInstance().getDao(SkuMovementItem.class)
                                .getDbDao(),
                        /* SubQuery Column To Select */
                        "sku_movement_id",
                        /* SubQuery Filter */
                        new FilterClause[]{new SubQueryFilter(
                                "sku_id",
                                SfaApp.getInstance().getDao(Sku.class)
                                        .getDbDao(),
                                "id",
                                new FilterClause[]{new FullTextFilter("name", SkuName)})}),
                SkuCode == null ? null : new SubQueryFilter<>(
                        /* Field */
                        "id",
                        /* SubQuery Dao */
                        SfaApp.getInstance().getDao(SkuMovementItem.class)
                                .getDbDao(),
                        /* SubQuery Column To Select */
                        "sku_movement_id",
                        /* SubQuery Filter */
                        new FilterClause[]{new SubQueryFilter(
                                "sku_id",
                                SfaApp.getInstance().getDao(Sku.class)
                                        .getDbDao(),
                                "id",
                                new FilterClause[]{new LikeFilter("code", SkuCode)})}),
                new InFilter("state", states),
                sourceOrTargetItemStoreId == null ? null :
                        new SubQueryFilter<>(
                                "id",
                                SfaApp.getInstance().getDao(SkuMovementItem.class).getDbDao(),
                                "sku_movement_id",
                                new FilterClause[]{new OrFilter(
                                        new EqualFilter("source_store_item_id",
                                                sourceOrTargetItemStoreId),
                                        new EqualFilter("target_store_item_id",
                                                sourceOrTargetItemStoreId))}
                        ),
                sorting};
    }

    /**
     * Returns true only when none of the checked criteria is set. Strings count as unset when null
     * or empty, and states counts as unset when null or of size zero. SourceOrTargetStoreId,
     * PurposeId, ReasonId, NextTimeState, parentId, both activity ids and
     * sourceOrTargetItemStoreId are not checked, so a filter with only those set still reports
     * empty.
     */
    public boolean isEmpty() {
        return StartDateTime == null && FinishDateTime == null && StartDateFrom == null && StartDateTo == null
                && FinishDateFrom == null && FinishDateTo == null && SourceStoreId == null
                && TargetStoreId == null && Type == null && State == null && (states == null || states.size() == 0)
                && TextUtils.isEmpty(CustomerName) && TextUtils.isEmpty(CustomerCode)
                && TextUtils.isEmpty(SkuName) && TextUtils.isEmpty(SkuCode);
    }
}
