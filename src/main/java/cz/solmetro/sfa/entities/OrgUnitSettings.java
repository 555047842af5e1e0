/*
 * Looks up per-org-unit configuration values and turns them into typed results: package units,
 * booleans, layouts, defaults for secondary placement, and photo and activity limits. Every public
 * getter goes through getSetting, which loads the first active OrgUnitSetting of a given type for
 * an org unit through the application DAO. Each getter then reads one field of that record (GUID,
 * decimal or string) and either returns it, loads the entity it points to, or parses it. When no
 * usable record exists, it falls back to a fixed default. No state is kept between calls, so each
 * call queries the DAO again.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.OrgUnitSetting;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.filters.OrgUnitSettingFilter;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.ui.customer.CustomerDetailActivitiesItemLayout;
import cz.solmetro.sfa.ui.customer.CustomerListItemLayout;
import cz.solmetro.sfa.ui.products.SkuListItemLayout;

import java.util.List;
import java.util.UUID;

public class OrgUnitSettings
{
	/**
	 * Returns only the stored GUID without loading the package unit; the result is null when no
	 * active setting exists or the setting holds no GUID.
	 */
	public static UUID getDefaultOrderingPackageUnitIdForTransfer(UUID customerId)
	{
		OrgUnitSetting setting = getSetting(CatalogContainer.OrgUnitSettingTypes.DEFAULT_ORDERING_PACKAGE_FOR_TRANSFER, customerId);
		return  (setting != null) ? setting.getValueGuid() : null;
	}
	
	public static SkuPackageUnit getDefaultOrderingPackageUnitForTransfer(UUID customerId)
	{
		OrgUnitSetting rec = getSetting(CatalogContainer.OrgUnitSettingTypes.DEFAULT_ORDERING_PACKAGE_FOR_TRANSFER, customerId);
		// Both checks are needed: the record may exist with an empty GUID field, and the DAO load
		// is reached only when there is a GUID to load.
		if(rec != null && rec.getValueGuid() != null)
			return SfaApp.getInstance().getDao(SkuPackageUnit.class).load(rec.getValueGuid());
		
		return null;
	}
	
	public static boolean getOrderItemPriceChangeAllowedForTransfer(UUID customerId)
	{
		OrgUnitSetting rec = getSetting(CatalogContainer.OrgUnitSettingTypes.ORDER_ITEM_PRICE_CHANGE_ALLOWED_FOR_TRANSFER, customerId);
		// Only a decimal equal to SfaDecimal.ONE means allowed, so a stored 0 or 2 gives false.
		// With no record, or no decimal, the result defaults to true.
		if(rec != null && rec.getValueDecimal() != null)
			return rec.getValueDecimal().equals(SfaDecimal.ONE);
		
		return true;
	}
	
	public static UUID getDefaultOrderingPackageUnitIdForDirect(UUID customerId)
		{
			OrgUnitSetting setting = getSetting(CatalogContainer.OrgUnitSettingTypes.DEFAULT_ORDERING_PACKAGE_FOR_DIRECT, customerId);
			return  (setting != null) ? setting.getValueGuid() : null;
		}
	
	public static SkuPackageUnit getDefaultOrderingPackageUnitForDirect(UUID customerId)
	{
		OrgUnitSetting rec = getSetting(CatalogContainer.OrgUnitSettingTypes.DEFAULT_ORDERING_PACKAGE_FOR_DIRECT, customerId);
		if(rec != null && rec.getValueGuid() != null)
			return SfaApp.getInstance().getDao(SkuPackageUnit.class).load(rec.getValueGuid());
		
		return null;
	}
	
	public static boolean getOrderItemPriceChangeAllowedForDirect(UUID customerId)
	{
		OrgUnitSetting rec = getSetting(CatalogContainer.OrgUnitSettingTypes.ORDER_ITEM_PRICE_CHANGE_ALLOWED_FOR_DIRECT, customerId);
		if(rec != null && rec.getValueDecimal() != null)
			return rec.getValueDecimal().equals(SfaDecimal.ONE);
		
		return true;
	}
	
	/**
	 * Filters on active state, setting type and org unit. The customer id that callers pass is
	 * used as the org unit id here, and the layout getters pass null for it.
	 */
	public static OrgUnitSetting getSetting(UUID type, UUID orgUnitId)
	{
		OrgUnitSettingFilter filter = new  OrgUnitSettingFilter();
		filter.state = EntityState.Active;
		filter.settingTypeId = type;
		filter.orgUnitId = orgUnitId;
		
		List<OrgUnitSetting> settings = SfaApp.getInstance().getDao(OrgUnitSetting.class).getByFilter(filter);
		// If several active settings match, the first one the DAO returns wins; an empty result
		// list becomes null, and every caller checks for that.
		if(settings.size() > 0){
		    return settings.get(0);
        }
		else {
		    return null;
        }
	}	
	
	public static UUID getMinSaleUnitIdForDirectOrder(UUID customerId)
	{
		OrgUnitSetting setting = getSetting(CatalogContainer.OrgUnitSettingTypes.MIN_SALE_UNIT_FOR_DIRECT_ORDER, customerId);
		return  (setting != null) ? setting.getValueGuid() : null;
	}
	
	public static SkuPackageUnit getMinSaleUnitForDirectOrder(UUID customerId)
	{
		OrgUnitSetting rec = getSetting(CatalogContainer.OrgUnitSettingTypes.MIN_SALE_UNIT_FOR_DIRECT_ORDER, customerId);
		if(rec != null && rec.getValueGuid() != null)
			return SfaApp.getInstance().getDao(SkuPackageUnit.class).load(rec.getValueGuid());
		
		return null;
	}
	
	public static UUID getMinSaleUnitIdForTransferOrder(UUID customerId)
	{
		OrgUnitSetting setting = getSetting(CatalogContainer.OrgUnitSettingTypes.MIN_SALE_UNIT_FOR_TRANSFER_ORDER, customerId);
		return  (setting != null) ? setting.getValueGuid() : null;
	}
	
	public static SkuPackageUnit getMinSaleUnitForTransferOrder(UUID customerId)
	{
		OrgUnitSetting rec = getSetting(CatalogContainer.OrgUnitSettingTypes.MIN_SALE_UNIT_FOR_TRANSFER_ORDER, customerId);
		if(rec != null && rec.getValueGuid() != null)
			return SfaApp.getInstance().getDao(SkuPackageUnit.class).load(rec.getValueGuid());
		
		return null;
	}
	
	public static UUID getMinSaleUnitIdForSale(UUID customerId)
	{
		OrgUnitSetting setting = getSetting(CatalogContainer.OrgUnitSettingTypes.MIN_SALE_UNIT_FOR_SALE, customerId);
		return  (setting != null) ? setting.getValueGuid() : null;
	}
	
	public static SkuPackageUnit getMinSaleUnitForSale(UUID customerId)
	{
		OrgUnitSetting rec = getSetting(CatalogContainer.OrgUnitSettingTypes.MIN_SALE_UNIT_FOR_SALE, customerId);
		if(rec != null && rec.getValueGuid() != null)
			return SfaApp.getInstance().getDao(SkuPackageUnit.class).load(rec.getValueGuid());
		
		return null;
	}
	
	/**
	 * Same ONE-means-true rule as the order checks, but a missing setting defaults to false here,
	 * so sale price changes are off unless configured.
	 */
	public static boolean getSaleItemPriceChangeAllowed(UUID customerId)
	{
		OrgUnitSetting rec = getSetting(CatalogContainer.OrgUnitSettingTypes.SALE_ITEM_PRICE_CHANGE_ALLOWED, customerId);
		if(rec != null && rec.getValueDecimal() != null)
			return rec.getValueDecimal().equals(SfaDecimal.ONE);
		
		return false;
	}
	
	
	/**
	 * The stored GUID is loaded as a SecondaryPlacementLocation; a missing record or GUID gives
	 * null rather than a default entity.
	 */
	public static SecondaryPlacementLocation getDefaultSecondaryPlacementLocation(UUID customerId)
	{
		OrgUnitSetting rec = getSetting(CatalogContainer.OrgUnitSettingTypes.SECONDARY_PLACEMENT_DEFAULT_LOCATION, customerId);
		if(rec != null && rec.getValueGuid() != null)
			return SfaApp.getInstance().getDao(SecondaryPlacementLocation.class).load(rec.getValueGuid());
		
		return null;
	}
	
	public static SecondaryPlacementStatus getDefaultSecondaryPlacementStatus(UUID customerId)
	{
        OrgUnitSetting rec = getSetting(CatalogContainer.OrgUnitSettingTypes.SECONDARY_PLACEMENT_DEFAULT_STATUS, customerId);
        if(rec != null && rec.getValueGuid() != null)
            return SfaApp.getInstance().getDao(SecondaryPlacementStatus.class).load(rec.getValueGuid());

        return null;
    }
	
	public static SecondaryPlacementCategory getDefaultSecondaryPlacementCategory(UUID customerId)
    {
        OrgUnitSetting rec = getSetting(CatalogContainer.OrgUnitSettingTypes.SECONDARY_PLACEMENT_DEFAULT_CATEGORY, customerId);
        if(rec != null && rec.getValueGuid() != null)
            return SfaApp.getInstance().getDao(SecondaryPlacementCategory.class).load(rec.getValueGuid());

        return null;
    }
	
	public static SecondaryPlacementSize getDefaultSecondaryPlacementSize(UUID customerId)
    {
        OrgUnitSetting rec = getSetting(CatalogContainer.OrgUnitSettingTypes.SECONDARY_PLACEMENT_DEFAULT_SIZE, customerId);
        if(rec != null && rec.getValueGuid() != null)
            return SfaApp.getInstance().getDao(SecondaryPlacementSize.class).load(rec.getValueGuid());

        return null;
    }
	
	/**
	 * No customer applies, so null is passed as the org unit. The stored string is parsed by the
	 * layout enum's getFromString; when nothing is found, a warning is logged and NO_ICONS is
	 * returned.
	 */
	public static CustomerDetailActivitiesItemLayout getCustomerDetailActivitiesItemLayout()
	{
	    OrgUnitSetting rec = getSetting(CatalogContainer.OrgUnitSettingTypes.CUSTOMER_DETAIL_ACTIVITIES_ITEM_LAYOUT, null);
        if(rec != null && rec.getValueString() != null)
        {
            return CustomerDetailActivitiesItemLayout.getFromString(rec.getValueString());
        }
        
        LogMessage.logWarning("OrgUnitSettings: CustomerDetailActivitiesItemLayout - no valid setting found");
        return CustomerDetailActivitiesItemLayout.NO_ICONS;
	}
	
	/**
	 * Falls back to TYPE_SEGMENT_LASTVISIT, with a logged warning, when no setting or string value
	 * exists.
	 */
	public static CustomerListItemLayout getCustomerListItemLayout()
	{
        OrgUnitSetting rec = getSetting(CatalogContainer.OrgUnitSettingTypes.CUSTOMER_LIST_ITEM_LAYOUT, null);
        if(rec != null && rec.getValueString() != null)
        {
            return CustomerListItemLayout.getFromString(rec.getValueString());
        }
        
        LogMessage.logWarning("OrgUnitSettings: CustomerListItemLayout - no valid setting found");
        return CustomerListItemLayout.TYPE_SEGMENT_LASTVISIT;
    }
    
	public static SkuListItemLayout getSkuListItemLayout()
	{
	    OrgUnitSetting rec = getSetting(CatalogContainer.OrgUnitSettingTypes.SKU_LIST_ITEM_LAYOUT, null);
        if(rec != null && rec.getValueString() != null)
        {
            return SkuListItemLayout.getFromString(rec.getValueString());
        }
        
        LogMessage.logWarning("OrgUnitSettings: SkuListItemLayout - no valid setting found");
        return SkuListItemLayout.DEFAULT;
    }
	
	
	/**
	 * The stored decimal is returned as an int. Without it, the larger of the global maximum photo
	 * width and height is used, so 1600 and 1200 give 1600.
	 */
	public static int getPhotoMaxResolution(UUID customerId)
	{
	    OrgUnitSetting rec = getSetting(CatalogContainer.OrgUnitSettingTypes.PHOTO_MAX_RESOLUTION, customerId);
	    if(rec != null && rec.getValueDecimal() != null)
	    {
	        return rec.getValueDecimal().intValue();
	    }
	    else
	    {
	        return Math.max(Setting.getMaxPhotoWidthPx(), Setting.getMaxPhotoHeightPx());
	    }
	}
	
    /**
     * A stored value is accepted only in the range 0 to 100 inclusive. For example, 75 returns 75,
     * while 120 or -5 falls back to 50, as does a missing setting.
     */
    public static int getPhotoCompression(UUID customerId)
    {
        int def = 50;
        OrgUnitSetting rec = getSetting(CatalogContainer.OrgUnitSettingTypes.PHOTO_COMPRESSION, customerId);
        if(rec != null && rec.getValueDecimal() != null)
        {
            int comp = rec.getValueDecimal().intValue();
            if(comp >= 0 && comp <= 100)
                return comp;
        }
        return def;
    }
    
    /**
     * Unlike the package-unit getters, a record with an empty GUID is not checked separately; the
     * null GUID is simply returned.
     */
    public static UUID geDefaultOrderInfoTypeIdForTransferOrder(UUID customerId)
    {
        OrgUnitSetting rec = getSetting(CatalogContainer.OrgUnitSettingTypes.DEFAULT_ORDER_INFO_TYPE_FOR_TRANSFER_ORDER, customerId);
        return (rec != null) ? rec.getValueGuid() : null;
    }
    
    /**
     * Resolution order: the org-unit setting first, then the global Setting loaded by its fixed
     * catalog id, and finally 15. An exception while loading or reading the global value,
     * including a null record or decimal, leads to the default.
     */
    public static Integer getActivityDefaultPlannedDuration(UUID customerId)
    {
        int def = 15;
        OrgUnitSetting rec = getSetting(CatalogContainer.OrgUnitSettingTypes.ACTIVITY_DEFAULT_PLANNED_DURATION, customerId);
        if(rec != null && rec.getValueDecimal() != null)
        {
            return rec.getValueDecimal().intValue();
        }
        
        try
        {
            Setting setting = Application.getInstance().getDao(Setting.class).load(CatalogContainer.Setting.ACTIVITY_DEFAULT_PLANNED_DURATION);
            return setting.getValueDecimal().intValue();
        }
        catch(Exception ex) {}
        
        return def;
    }
}
