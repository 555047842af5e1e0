/*
 * Holds the POS issue list filter: a date range, customer name, SKU name and SKU code text, and a
 * set of issue reasons. Changes arrive by copying another filter, by explicit values, by reset or
 * from a Parcel, and each of these ends by notifying listeners. updateEntityFilter turns the
 * values into a PosIssueFilter query, while writeToParcel and updateFromParcel save and restore
 * them in a fixed field order that both must share.
 */
package cz.solmetro.sfa.ui.pos;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.PosIssueReason;
import cz.solmetro.sfa.entities.PosIssueReasonCollection;
import cz.solmetro.sfa.filters.PosIssueFilter;
import cz.solmetro.sfa.ui.customfilters.CustomFilterBase;
import cz.solmetro.sfa.ui.customfilters.ICustomFilter;

public class PosIssueCustomFilter extends CustomFilterBase {

	public static final SfaDate DEFAULT_FROM = null;
	public static final SfaDate DEFAULT_TO = null;
	public static final String DEFAULT_CUSTOMER_NAME = null;
	public static final String DEFAULT_SKU_NAME = null;
	public static final String DEFAULT_SKU_CODE = null;
	public static final PosIssueReasonCollection DEFAULT_REASONS = null;

	public SfaDate from = DEFAULT_FROM;
	public SfaDate to = DEFAULT_TO;
	public String customerName = DEFAULT_CUSTOMER_NAME;
	public String skuName = DEFAULT_SKU_NAME;
	public String skuCode = DEFAULT_SKU_CODE;
	public PosIssueReasonCollection reasons = DEFAULT_REASONS;

	/**
	 * A non-null but empty reason collection counts as empty, just like null; blank text fields
	 * likewise count as unset.
	 */
	public boolean isEmpty() {
		if (from != null || to != null ||
				!TextUtils.isEmpty(customerName) || !TextUtils.isEmpty(skuName) || !TextUtils.isEmpty(skuCode) ||
				(reasons != null && reasons.size() != 0))
			return false;

		return true;
	}

	public void updateProperties(ICustomFilter customFilter) {
		PosIssueCustomFilter filter = (PosIssueCustomFilter) customFilter;
		updateProperties(filter.from, filter.to, filter.customerName, filter.skuName, filter.skuCode, filter.reasons);
	}

	public void reset() {
		updateProperties(DEFAULT_FROM, DEFAULT_TO, DEFAULT_CUSTOMER_NAME, DEFAULT_SKU_NAME, DEFAULT_SKU_CODE, DEFAULT_REASONS);
	}

	/**
	 * The reasons collection is stored by reference, so a filter updated from another shares that
	 * same collection object.
	 */
	public void updateProperties(SfaDate from, SfaDate to, String customerName, String skuName, String skuCode, PosIssueReasonCollection reasons) {
		this.from = from;
		this.to = to;
		this.customerName = customerName;
		this.skuName = skuName;
		this.skuCode = skuCode;
		this.reasons = reasons;
		notifyListeners();
	}

	public void updateEntityFilter(PosIssueFilter filter) {
		filter.from = from == null ? null : from.toDate();
		// the end date is inclusive, so the bound is the start of the following day
		filter.to = to == null ? null : to.addDays(1).toDate();

		filter.customerNamePart = TextUtils.isEmpty(customerName) ? null : customerName;
		filter.skuNamePart = TextUtils.isEmpty(skuName) ? null : skuName;
		filter.skuCodePart = TextUtils.isEmpty(skuCode) ? null : skuCode;
		// Reasons go to the query as an id list; an empty selection becomes null, so no reason
		// condition is applied.
		filter.reasons = (reasons == null || reasons.size() == 0) ? null : reasons.toIdList();

		// Sorting is overwritten on every call, newest performed date first.
		filter.sorting = PosIssueFilter.getSortingByPerformedDateDesc();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeValue keeps null distinct from a stored long, so an unset date round-trips as null;
		// set dates travel in their long form.
		dest.writeValue(from == null ? null : from.toLong());
		dest.writeValue(to == null ? null : to.toLong());
		dest.writeString(customerName);
		dest.writeString(skuName);
		dest.writeString(skuCode);
		dest.writeStringList(reasons == null ? null : reasons.toIdStringList());
	}

	public static final Parcelable.Creator<PosIssueCustomFilter> CREATOR = new Parcelable.Creator<PosIssueCustomFilter>() {

		@Override
		public PosIssueCustomFilter createFromParcel(Parcel source) {
			PosIssueCustomFilter filter = new PosIssueCustomFilter();
			filter.updateFromParcel(source);
			return filter;
		}

		@Override
		public PosIssueCustomFilter[] newArray(int size) {
			return new PosIssueCustomFilter[size];
		}
	};

	public void updateFromParcel(Parcel parcel) {
		// Reads must follow the write order exactly: from, to, the three strings, then the reason
		// id list.
		Long from = (Long) parcel.readValue(Long.class.getClassLoader());
		this.from = from == null ? null : new SfaDate(from);
		Long to = (Long) parcel.readValue(Long.class.getClassLoader());
		this.to = to == null ? null : new SfaDate(to);
		this.customerName = parcel.readString();
		this.skuName = parcel.readString();
		this.skuCode = parcel.readString();
		// After this, reasons is never null, even when null was written; isEmpty and
		// updateEntityFilter treat an empty collection like null. Reason entities are loaded again
		// through the DAO from their id strings.
		this.reasons = new PosIssueReasonCollection();
		this.reasons.loadEntitiesByString(SfaApp.getInstance().getDao(PosIssueReason.class), parcel.createStringArrayList());

		notifyListeners();
	}

}
