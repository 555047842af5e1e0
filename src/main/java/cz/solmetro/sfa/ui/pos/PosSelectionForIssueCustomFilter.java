/*
 * Holds the SKU search criteria a user sets for choosing POS items to issue: name text, code text,
 * and catalogue, category and brand ids, where null means the criterion is not applied. The filter
 * screen writes all five through updateProperties, which then notifies listeners; the list loader
 * copies them into a SkuFilter with updateEntityFilter. The same fields travel through a Parcel in
 * a fixed order, and CREATOR rebuilds a filter from it.
 */
package cz.solmetro.sfa.ui.pos;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cz.solmetro.sfa.filters.SkuFilter;
import cz.solmetro.sfa.ui.customfilters.CustomFilterBase;
import cz.solmetro.sfa.ui.customfilters.ICustomFilter;

import java.util.UUID;

public class PosSelectionForIssueCustomFilter extends CustomFilterBase {
	/**
	 * All defaults are null, so reset clears every criterion and isEmpty then returns true.
	 */
	public static final UUID DEFAULT_CATALOQUE_ID = null;
	public static final UUID DEFAULT_SKU_BRAND_ID = null;
	public static final UUID DEFAULT_SKU_CATEGORY_ID = null;
	public static final String DEFAULT_SKU_CODE = null;
	public static final String DEFAULT_SKU_NAME = null;

	public String skuName = DEFAULT_SKU_NAME;
	public String skuCode = DEFAULT_SKU_CODE;
	public UUID catalogueId = DEFAULT_CATALOQUE_ID;
	public UUID skuCategoryId = DEFAULT_SKU_CATEGORY_ID;
	public UUID skuBrandId = DEFAULT_SKU_BRAND_ID;
	
	@Override
	public boolean isEmpty() {
		// Null and "" both count as unset for the two text fields, which matches
		// updateEntityFilter turning "" into null.
		return TextUtils.isEmpty(skuName) && TextUtils.isEmpty(skuCode) && catalogueId == null && skuCategoryId == null &&
				skuBrandId == null;
	}

	@Override
	public void updateProperties(ICustomFilter sourceFilter) {
		// The cast throws ClassCastException if the source is another filter type.
		PosSelectionForIssueCustomFilter source = (PosSelectionForIssueCustomFilter)sourceFilter;
		updateProperties(source.skuName, source.skuCode, source.catalogueId, source.skuCategoryId, source.skuBrandId);
	}
 
	@Override
	public void reset() {
		updateProperties(DEFAULT_SKU_NAME, DEFAULT_SKU_CODE, DEFAULT_CATALOQUE_ID, DEFAULT_SKU_CATEGORY_ID,
				DEFAULT_SKU_BRAND_ID);

	}
	
	/**
	 * All five values are assigned before the single notifyListeners call, so listeners never see
	 * a half-updated filter. A notification is sent even when nothing changed.
	 */
	public void updateProperties(String skuName, String skuCode, UUID catalogueId, UUID skuCategoryId, UUID skuBrandId) {
		this.skuName = skuName;
		this.skuCode = skuCode;
		this.catalogueId = catalogueId;
		this.skuCategoryId = skuCategoryId;
		this.skuBrandId = skuBrandId;

		notifyListeners();
	}
	
	public void updateEntityFilter(SkuFilter filter) {
		// A cleared EditText yields "", so blank text is passed on as null, the same value the
		// default gives.
		filter.nameLike = TextUtils.isEmpty(skuName) ? null : skuName;
		filter.codeLike = TextUtils.isEmpty(skuCode) ? null : skuCode;
		filter.catalogueId = catalogueId;
		filter.categoryUid = skuCategoryId;
		filter.brandUid = skuBrandId;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// UUIDs are written as strings, with null kept as null. The write order of name, code,
		// catalogue, category and brand must match the read order in updateFromParcel.
		dest.writeString(skuName);
		dest.writeString(skuCode);
		dest.writeString(catalogueId == null ? null : catalogueId.toString());
		dest.writeString(skuCategoryId == null ? null : skuCategoryId.toString());
		dest.writeString(skuBrandId == null ? null : skuBrandId.toString());
	}

	public void updateFromParcel(Parcel source) {
		skuName = source.readString();
		skuCode = source.readString();
		String uuidString = source.readString();
		// A null string restores a null id. Any other string goes through UUID.fromString, which
		// throws IllegalArgumentException if it is malformed.
		catalogueId = uuidString == null ? null : UUID.fromString(uuidString);
		uuidString = source.readString();
		skuCategoryId = uuidString == null ? null : UUID.fromString(uuidString);
		uuidString = source.readString();
		skuBrandId = uuidString == null ? null : UUID.fromString(uuidString);
		
		notifyListeners();
	}
	
	/**
	 * Builds a filter with default values and fills it from the Parcel, so the rebuilt filter also
	 * notifies its listeners.
	 */
	public static final Parcelable.Creator<PosSelectionForIssueCustomFilter> CREATOR = new Parcelable.Creator<PosSelectionForIssueCustomFilter>() {
        public PosSelectionForIssueCustomFilter createFromParcel(Parcel in) {
              PosSelectionForIssueCustomFilter filter = new PosSelectionForIssueCustomFilter();
              filter.updateFromParcel(in);
              return filter;
        }

        public PosSelectionForIssueCustomFilter[] newArray(int size) {
              return new PosSelectionForIssueCustomFilter[size];
        }
  };



}
