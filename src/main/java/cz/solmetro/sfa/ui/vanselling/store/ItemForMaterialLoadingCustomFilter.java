/*
 * Holds the search and sorting criteria for SKUs offered for material loading. Every criterion
 * starts null, and sorting starts at NAME. Both updateProperties methods and reset assign all nine
 * criteria together and then notify listeners once. writeToParcel and updateFromParcel handle the
 * same nine values in the same order, so CREATOR can rebuild the filter.
 */
package cz.solmetro.sfa.ui.vanselling.store;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cz.solmetro.sfa.filters.SkuSortingMode;
import cz.solmetro.sfa.ui.customfilters.CustomFilterBase;
import cz.solmetro.sfa.ui.customfilters.ICustomFilter;

import java.util.List;
import java.util.UUID;

public class ItemForMaterialLoadingCustomFilter extends CustomFilterBase {
    /**
     * isEmpty counts a null criterion as unset.
     */
    public static final UUID DEFAULT_LEVEL = null;
    public static final UUID DEFAULT_CATEGORY = null;
    public static final UUID DEFAULT_BRAND = null;
    public static final String DEFAULT_NAME = null;
    public static final String DEFAULT_CODE = null;
    public static final String DEFAULT_SERIAL_NUMBER = null;
    public static final Boolean DEFAULT_IS_PARTICULAR = null;
    public static final Boolean DEFAULT_SHOW_INCLUDED = null;
    public static final SkuSortingMode DEFAULT_SORTING = SkuSortingMode.NAME;

    public List<UUID> entityTagIds;

    public String Name = DEFAULT_NAME;
    public String Code = DEFAULT_CODE;
    public String SerialNumber = DEFAULT_SERIAL_NUMBER;
    public Boolean IsParticular = DEFAULT_IS_PARTICULAR;
    public Boolean ShowIncluded = DEFAULT_SHOW_INCLUDED;
    public UUID levelUid = DEFAULT_LEVEL;
    public UUID categoryUid = DEFAULT_CATEGORY;
    public UUID brandUid = DEFAULT_BRAND;
    public SkuSortingMode sorting = DEFAULT_SORTING;

    @Override
    public boolean isEmpty() {
        // True only when no text criterion has content (null or empty string), every Boolean and
        // id is null and sorting is still NAME. For example, Name set to an empty string with
        // everything else at its default still counts as empty.
        return TextUtils.isEmpty(Name) && TextUtils.isEmpty(Code) && TextUtils.isEmpty(SerialNumber) && IsParticular == null && ShowIncluded == null && categoryUid == null && brandUid == null && levelUid == null && sorting.equals(DEFAULT_SORTING);
    }

    @Override
    public void updateProperties(ICustomFilter sourceCustomFilter) {
        // The source must be an ItemForMaterialLoadingCustomFilter, since any other ICustomFilter
        // fails this cast.
        ItemForMaterialLoadingCustomFilter source = (ItemForMaterialLoadingCustomFilter) sourceCustomFilter;
        updateProperties(source.Name, source.Code, source.SerialNumber, source.IsParticular, source.ShowIncluded, source.levelUid, source.categoryUid, source.brandUid, source.sorting);
    }

    @Override
    public void reset() {
        // Going through updateProperties means a reset also notifies listeners.
        updateProperties(DEFAULT_NAME, DEFAULT_CODE, DEFAULT_SERIAL_NUMBER, DEFAULT_IS_PARTICULAR, DEFAULT_SHOW_INCLUDED, DEFAULT_LEVEL, DEFAULT_CATEGORY, DEFAULT_BRAND, DEFAULT_SORTING);
    }

    public void updateProperties(String name, String code, String serialNumber, Boolean isParticular, Boolean showIncluded, UUID level, UUID category, UUID brand, SkuSortingMode inSorting) {
        Name = name;
        Code = code;
        SerialNumber = serialNumber;
        IsParticular = isParticular;
        ShowIncluded = showIncluded;
        levelUid = level;
        categoryUid = category;
        brandUid = brand;
        sorting = inSorting;
        // Listeners are notified once, after all fields are set, so they never see a half-updated
        // filter.
        notifyListeners();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Name);
        dest.writeString(Code);
        dest.writeString(SerialNumber);
        // writeValue keeps a Boolean's null state, so all three values (null, true and false)
        // survive the parcel.
        dest.writeValue(IsParticular);
        dest.writeValue(ShowIncluded);
        // Ids and sorting are written as Serializable, which also carries null.
        dest.writeSerializable(levelUid);
        dest.writeSerializable(categoryUid);
        dest.writeSerializable(brandUid);
        dest.writeSerializable(sorting);
    }

    /**
     * Must read in exactly the order writeToParcel wrote: three strings, two Booleans, three ids,
     * then sorting.
     */
    public void updateFromParcel(Parcel source) {
        Name = source.readString();
        Code = source.readString();
        SerialNumber = source.readString();
        IsParticular = (Boolean) source.readValue(null);
        ShowIncluded = (Boolean) source.readValue(null);
        levelUid = (UUID) source.readSerializable();
        categoryUid = (UUID) source.readSerializable();
        brandUid = (UUID) source.readSerializable();
        sorting = (SkuSortingMode) source.readSerializable();
        notifyListeners();
    }

    public static final Parcelable.Creator<ItemForMaterialLoadingCustomFilter> CREATOR = new Parcelable.Creator<ItemForMaterialLoadingCustomFilter>() {
        @Override
        public ItemForMaterialLoadingCustomFilter createFromParcel(Parcel source) {
            // Starts from a default filter and overwrites every criterion from the parcel.
            ItemForMaterialLoadingCustomFilter filter = new ItemForMaterialLoadingCustomFilter();
            filter.updateFromParcel(source);
            return filter;
        }

        @Override
        public ItemForMaterialLoadingCustomFilter[] newArray(int size) {
            return new ItemForMaterialLoadingCustomFilter[size];
        }
    };
}
