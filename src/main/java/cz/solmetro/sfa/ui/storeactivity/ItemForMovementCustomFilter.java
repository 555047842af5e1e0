/*
 * Holds the criteria for filtering items for movement: name, code, serial number, inventory
 * number, three tri-state Boolean flags (null means no restriction), a tag list, level, category
 * and brand ids, and a sort mode. Callers change the fields in bulk through updateProperties or
 * reset, and both end by notifying the registered listeners once. isEmpty reports whether the
 * criteria still match their defaults. The filter travels between components as a Parcelable, and
 * writeToParcel and updateFromParcel must keep the same field order.
 */
package cz.solmetro.sfa.ui.storeactivity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.filters.SkuSortingMode;
import cz.solmetro.sfa.ui.customfilters.CustomFilterBase;
import cz.solmetro.sfa.ui.customfilters.ICustomFilter;

import java.util.List;
import java.util.UUID;

public class ItemForMovementCustomFilter extends CustomFilterBase
{
    public static final String DEFAULT_NAME = null;
    public static final String DEFAULT_CODE = null;
    public static final String DEFAULT_SERIAL_NUMBER = null;
    public static final String DEFAULT_INVENTORY_NUMBER = null;
    public static final Boolean DEFAULT_IS_PARTICULAR = null;
    public static final Boolean DEFAULT_SHOW_INCLUDED = null;
    public static final UUID DEFAULT_LEVEL = null;
    public static final UUID DEFAULT_CATEGORY = null;
    public static final UUID DEFAULT_BRAND = null;
    /**
     * The sort mode is the only default that is not null, so a fresh or reset filter sorts by
     * name.
     */
    public static final SkuSortingMode DEFAULT_SORTING = SkuSortingMode.NAME;

    public String Name = DEFAULT_NAME;
    public String Code = DEFAULT_CODE;
    public String SerialNumber = DEFAULT_SERIAL_NUMBER;
    public String InventoryNumber = DEFAULT_INVENTORY_NUMBER;
    public Boolean IsParticular = DEFAULT_IS_PARTICULAR;
    public Boolean ShowIncluded = DEFAULT_SHOW_INCLUDED;
    public List<UUID> entityTagIds;
    public UUID levelUid = DEFAULT_LEVEL;
    public UUID categoryUid = DEFAULT_CATEGORY;
    public UUID brandUid = DEFAULT_BRAND;
    public SkuSortingMode sorting = DEFAULT_SORTING;
    /**
     * Unlike the other defaults, this initial value depends on a setting that is read when the
     * object is built.
     */
    public Boolean onStock = getDefaultOnStock();

    /**
     * Returns null, meaning no stock restriction, when the setting allows transferring items that
     * are not stored; otherwise it returns true. For example, with the setting off, a new filter
     * gets onStock == true.
     */
    public static Boolean getDefaultOnStock()
    {
        return Setting.getTransferNotStoredItemAllowed() ? null : true;
    }

    @Override
    public boolean isEmpty()
    {
        // The filter counts as empty when every text field is null or "", the Booleans and ids are
        // null, and the sort mode is NAME. onStock is compared with the current default, so
        // changing the setting changes whether the same onStock value counts as empty.
        return TextUtils.isEmpty(Name) &&
               TextUtils.isEmpty(Code) &&
               TextUtils.isEmpty(SerialNumber) &&
               TextUtils.isEmpty(InventoryNumber) &&
               IsParticular == null &&
               ShowIncluded == null &&
               onStock == getDefaultOnStock() &&
               categoryUid == null &&
               brandUid == null &&
               levelUid == null &&
               sorting.equals(DEFAULT_SORTING);
    }

    @Override
    public void updateProperties(ICustomFilter otherFilter)
    {
        // The cast throws ClassCastException if a filter of another type is passed.
        ItemForMovementCustomFilter filter = (ItemForMovementCustomFilter)otherFilter;

        // Delegating to the full overload copies the criteria and fires a single notification
        // instead of one per field.
        updateProperties(filter.Name,
                         filter.Code,
                         filter.SerialNumber,
                         filter.InventoryNumber,
                         filter.IsParticular,
                         filter.ShowIncluded,
                         filter.onStock,
                         filter.levelUid,
                         filter.categoryUid,
                         filter.brandUid,
                         filter.sorting
        );
    }

    @Override
    public void reset()
    {
        // onStock is reset to the default computed now, so it follows the setting at the moment
        // reset is called, not the value the object was built with.
        updateProperties(DEFAULT_NAME,
                         DEFAULT_CODE,
                         DEFAULT_SERIAL_NUMBER,
                         DEFAULT_INVENTORY_NUMBER,
                         DEFAULT_IS_PARTICULAR,
                         DEFAULT_SHOW_INCLUDED,
                         getDefaultOnStock(),
                         DEFAULT_LEVEL,
                         DEFAULT_CATEGORY,
                         DEFAULT_BRAND,
                         DEFAULT_SORTING);
    }

    public void updateProperties(String name,
                                 String code,
                                 String serialNumber,
                                 String inventoryNumber,
                                 Boolean particular,
                                 Boolean showIncluded,
                                 Boolean onStock,
                                 UUID levelUid,
                                 UUID categoryUid,
                                 UUID brandUid,
                                 SkuSortingMode sorting)
    {
        this.Name = name;
        this.Code = code;
        this.SerialNumber = serialNumber;
        this.InventoryNumber = inventoryNumber;
        this.IsParticular = particular;
        this.ShowIncluded = showIncluded;
        this.onStock = onStock;
        this.levelUid = levelUid;
        this.categoryUid = categoryUid;
        this.brandUid = brandUid;
        this.sorting = sorting;

        // Listeners are notified only after all fields are assigned, so they never see a
        // half-updated filter.
        notifyListeners();
    }

    @Override
    public int describeContents()
    {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The text fields, three Boolean flags, tags, level, category, brand and sorting are
        // written. The read order in updateFromParcel must match this write order exactly.
        dest.writeString(Name);
        dest.writeString(Code);
        dest.writeString(SerialNumber);
        dest.writeString(InventoryNumber);
        // writeValue keeps null for the Boolean and UUID fields, which writeString cannot carry
        // for those types.
        dest.writeValue(IsParticular);
        dest.writeValue(ShowIncluded);
        dest.writeValue(onStock);
        dest.writeValue(entityTagIds);
        dest.writeValue(levelUid);
        dest.writeValue(categoryUid);
        dest.writeValue(brandUid);
        dest.writeValue(sorting);
    }

    public void updateFromParcel(Parcel source)
    {
        Name = source.readString();
        Code = source.readString();
        SerialNumber = source.readString();
        InventoryNumber = source.readString();
        // The Boolean values need no class loader, so null is passed.
        IsParticular = (Boolean)source.readValue(null);
        ShowIncluded = (Boolean)source.readValue(null);
        onStock = (Boolean)source.readValue(null);
        // The tag list, the UUIDs and the sort enum are resolved with this class's loader.
        ClassLoader loader = ItemForMovementCustomFilter.class.getClassLoader();
        //noinspection unchecked
        entityTagIds = (List<UUID>)source.readValue(loader);
        levelUid = (UUID)source.readValue(loader);
        categoryUid = (UUID)source.readValue(loader);
        brandUid = (UUID)source.readValue(loader);
        sorting = (SkuSortingMode)source.readValue(loader);

        // A filter restored from a parcel notifies listeners just as an updateProperties call
        // does.
        notifyListeners();
    }

    public static final Parcelable.Creator<ItemForMovementCustomFilter> CREATOR = new Parcelable.Creator<ItemForMovementCustomFilter>()
    {
        @Override
        public ItemForMovementCustomFilter createFromParcel(Parcel source)
        {
            // Field initializers run first, including the current onStock default, and the
            // values read from the parcel then overwrite them.
            ItemForMovementCustomFilter filter = new ItemForMovementCustomFilter();
            filter.updateFromParcel(source);
            return filter;
        }

        @Override
        public ItemForMovementCustomFilter[] newArray(int size)
        {
            return new ItemForMovementCustomFilter[size];
        }
    };
}
