/*
 * Holds the customer POS list's filter text (customer name, SKU name, SKU code), tells registered
 * listeners whenever the values change, and turns them into a CustomerPosFilter query. Values
 * arrive from another filter, from explicit arguments, from reset or from a Parcel, and every one
 * of these paths ends in notifyListeners. writeToParcel and updateFromParcel must keep the same
 * three-string order, or the values land in the wrong fields.
 */
package cz.solmetro.sfa.ui.pos;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cz.solmetro.sfa.filters.CustomerPosFilter;
import cz.solmetro.sfa.ui.customfilters.CustomFilterBase;
import cz.solmetro.sfa.ui.customfilters.ICustomFilter;

public class CustomerPosCustomFilter extends CustomFilterBase {

	public static final String DEFAULT_CUSTOMER_NAME = null;
	public static final String DEFAULT_SKU_NAME = null;
	public static final String DEFAULT_SKU_CODE = null;

	public String customerName = DEFAULT_CUSTOMER_NAME;
	public String skuName = DEFAULT_SKU_NAME;
	public String skuCode = DEFAULT_SKU_CODE;

	/**
	 * Empty strings count the same as null here, so a filter whose three fields are all "" still
	 * reports empty.
	 */
	public boolean isEmpty() {
		if (!TextUtils.isEmpty(customerName) || !TextUtils.isEmpty(skuName) || !TextUtils.isEmpty(skuCode))
			return false;

		return true;
	}

	public void updateProperties(ICustomFilter customFilter) {
		// The cast throws ClassCastException if any other ICustomFilter type is passed in.
		CustomerPosCustomFilter filter = (CustomerPosCustomFilter) customFilter;
		updateProperties(filter.customerName, filter.skuName, filter.skuCode);
	}

	public void reset() {
		updateProperties(DEFAULT_CUSTOMER_NAME, DEFAULT_SKU_NAME, DEFAULT_SKU_CODE);
	}

	public void updateProperties(String customerName, String skuName, String skuCode) {
		this.customerName = customerName;
		this.skuName = skuName;
		this.skuCode = skuCode;
		notifyListeners();
	}

	/**
	 * Empty text becomes null so the query skips that condition; the sorting is set on every call,
	 * overwriting whatever sorting the filter already had.
	 */
	public void updateEntityFilter(CustomerPosFilter filter) {
		filter.customerNamePart = TextUtils.isEmpty(customerName) ? null : customerName;
		filter.skuNamePart = TextUtils.isEmpty(skuName) ? null : skuName;
		filter.skuCodePart = TextUtils.isEmpty(skuCode) ? null : skuCode;

		filter.sorting = CustomerPosFilter.getSortingByIssuedDateDesc();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(customerName);
		dest.writeString(skuName);
		dest.writeString(skuCode);
	}

	public static final Parcelable.Creator<CustomerPosCustomFilter> CREATOR = new Parcelable.Creator<CustomerPosCustomFilter>() {

		@Override
		public CustomerPosCustomFilter createFromParcel(Parcel source) {
			CustomerPosCustomFilter filter = new CustomerPosCustomFilter();
			filter.updateFromParcel(source);
			return filter;
		}

		@Override
		public CustomerPosCustomFilter[] newArray(int size) {
			return new CustomerPosCustomFilter[size];
		}
	};

	public void updateFromParcel(Parcel parcel) {
		customerName = parcel.readString();
		skuName = parcel.readString();
		skuCode = parcel.readString();

		notifyListeners();
	}

}
