/*
 * Holds the criteria a user picks for the business request list and converts them into a
 * BusinessRequestFilter for the query. The criteria stay serializable, so they can be stored with
 * UI state. Every change goes through updateProperties, which overwrites seventeen criteria at
 * once and then tells the registered listener to refilter; reset is that same call with default
 * values. The listener is transient, so a deserialized instance notifies no one until a new
 * listener is set.
 */
package cz.solmetro.sfa.filters;

import android.content.Context;
import android.text.TextUtils;

import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.utils.EqualUtils;
import cz.solmetro.amber.utils.Range;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.BusinessRequestCategory;
import cz.solmetro.sfa.entities.BusinessRequestResolutionInfo;
import cz.solmetro.sfa.entities.BusinessRequestState;
import cz.solmetro.sfa.ui.businessrequest.IBusinessRequestListFilterListener;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class BusinessRequestListFilter implements Serializable {

    private static final long serialVersionUID = 1920797382378506L;

    public String textLike;
    public BusinessRequestCategory taskCategory;
    public SfaDate from;
    public SfaDate to;
    public BusinessRequestState state;
    public String customerLike;
    public String addressLike;
    public UUID orgUnitId;
    public BusinessRequestResolutionInfo resolutionInfo;

    public UUID chairId;

    public BusinessRequestSortingMode sortingMode;

    public SortingDirection sortingDirection;

    /**
     * Null means the deadline criterion is off; see BusinessRequestFilter for true and false.
     */
    public Boolean isAfterDeadline;

    public Date createdFrom;
    public Date createdTo;
    public SfaDate deadlineFrom;
    public SfaDate deadlineTo;
    /**
     * Not set by updateProperties or reset and not passed on by getBusinessRequestFilter, so only
     * direct assignment changes it.
     */
    public BusinessRequestListFilterFulfillmentType fulfillmentType;

    private transient IBusinessRequestListFilterListener _onFilterChangedListener;

    /**
     * Defaults are open requests sorted by next activity ascending, with every other criterion
     * cleared; fulfillmentType is left as it was.
     */
    public void reset() {
        updateProperties(
                null, null, null, null,
                BusinessRequestState.OPEN, null, null,
                null, null,
                BusinessRequestSortingMode.BY_NEXT_ACTIVITY, SortingDirection.ASC,
                null, null, null, null, null, null);
    }

    /**
     * Tests each checked field against its reset default; the created and deadline ranges and
     * fulfillmentType are not checked. sortingDirection must be non-null, since isAscending is
     * called on it.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(textLike)
                && taskCategory == null
                && EqualUtils.areEqual(state, BusinessRequestState.OPEN)
                && TextUtils.isEmpty(customerLike)
                && TextUtils.isEmpty(addressLike)
                && orgUnitId == null
                && chairId == null
                && sortingMode == BusinessRequestSortingMode.BY_NEXT_ACTIVITY
                && sortingDirection.isAscending()
                && isAfterDeadline == null
                && from == null
                && to == null
                && resolutionInfo == null;
    }

    public void updateProperties(final String textLike,
                                 final BusinessRequestCategory taskCategory,
                                 final SfaDate from,
                                 final SfaDate to,
                                 final BusinessRequestState state,
                                 final String customerLike,
                                 final String addressLike,
                                 final UUID orgUnitId,
                                 final UUID chairId,
                                 final BusinessRequestSortingMode sortingMode,
                                 final SortingDirection sortingDirection,
                                 final Boolean isAfterDeadline,
                                 final BusinessRequestResolutionInfo resolutionInfo,
                                 final Date createdFrom,
                                 final Date createdTo,
                                 final SfaDate deadlineFrom,
                                 final SfaDate deadlineTo) {

        this.textLike = textLike;
        this.taskCategory = taskCategory;
        this.from = from;
        this.to = to;
        this.state = state;
        this.customerLike = customerLike;
        this.addressLike = addressLike;
        this.orgUnitId = orgUnitId;
        this.chairId = chairId;
        this.sortingMode = sortingMode;
        this.sortingDirection = sortingDirection;
        this.isAfterDeadline = isAfterDeadline;
        this.resolutionInfo = resolutionInfo;
        this.createdFrom = createdFrom;
        this.createdTo = createdTo;
        this.deadlineFrom = deadlineFrom;
        this.deadlineTo = deadlineTo;
        // The listener is notified only after all fields are assigned, so it reads a consistent
        // set of criteria.
        notifyListener();
    }

    public IBusinessRequestListFilterListener getOnFilterChangedListener() {
        return _onFilterChangedListener;
    }

    public void setOnFilterChangedListener(final IBusinessRequestListFilterListener onFilterChangedListener) {
        this._onFilterChangedListener = onFilterChangedListener;
    }

    private void notifyListener() {
        if (_onFilterChangedListener != null) {
            // Passes this instance itself, so the listener reads the live criteria rather than a
            // snapshot.
            _onFilterChangedListener.filterList(this);
        }
    }

    public BusinessRequestFilter getBusinessRequestFilter() {
        final BusinessRequestFilter filter = new BusinessRequestFilter();

        filter.state = state;
        // A range is always made, even with both ends null, so the planned-activity-or-overdue
        // clause is always part of the resulting query.
        filter.activityRealizationDate = new Range<SfaDate>(from, to);
        filter.isAfterDeadline = isAfterDeadline;
        filter.textLike = textLike;
        // Only the category's hierarchy path is passed, which makes the query match its
        // subcategories too.
        filter.taskCategoryHierarchyPath = taskCategory == null ? null : taskCategory.getHierarchyPath();
        filter.customerNameLike = customerLike;
        filter.customerAddressLike = addressLike;
        filter.orgUnitId = orgUnitId;
        filter.chairId = chairId;
        filter.resolutionInfoId = resolutionInfo != null ? resolutionInfo.getId() : null;
        filter.createdDateFrom = createdFrom;
        filter.createdDateTo = createdTo;
        filter.deadlineFrom = deadlineFrom;
        filter.deadlineTo = deadlineTo;

        // Sorting mode and direction are not copied, so the returned filter keeps its default
        // sorting by localized name.
        return filter;
    }

    /**
     * Fulfillment choices, each with a one-character code from getValue and a display label loaded
     * from string resources by getName.
     */
    public enum BusinessRequestListFilterFulfillmentType implements ISfaEnum, IContextNameProvider, Serializable {
        NotSolved('X', R.string.not_solved),
        Fulfilled('F', R.string.fulfilled),
        Unfulfilled('N', R.string.unfulfilled);

        private char _value;
        private int _resourceId;

        private BusinessRequestListFilterFulfillmentType(char value, int resourceId) {
            this._value = value;
            this._resourceId = resourceId;
        }

        @Override
        public char getValue() {
            return this._value;
        }

        @Override
        public String getName(Context context) {
            return context.getString(this._resourceId);
        }
    }
}
