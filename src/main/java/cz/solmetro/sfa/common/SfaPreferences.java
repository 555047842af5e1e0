/*
 * Persists device-level UI choices in the app's default SharedPreferences, each under its own
 * fully qualified string key. These choices are the sorting modes, the activity area mode, the
 * file picker start folder, the location tracking flags, the SKU select mode and the map settings.
 * Every getter opens the default preferences through the context of the base class and returns a
 * fixed default when its key is absent. Enum-valued settings are stored by constant name and
 * parsed back; if parsing throws, the getter logs the exception and returns the default. Every
 * setter writes one key and calls commit, so the value is written before the method returns.
 */
package cz.solmetro.sfa.common;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.utils.EnumUtils;
import cz.solmetro.sfa.entities.MapColorIndicates;
import cz.solmetro.sfa.filters.ActivityAreaMode;
import cz.solmetro.sfa.filters.CustomerSortingMode;
import cz.solmetro.sfa.filters.SkuSortingMode;

public class SfaPreferences extends cz.solmetro.amber.common.SfaPreferences
{
	/**
	 * Key for whether location tracking is permitted. It is kept apart from
	 * LOCATION_TRACKING_IS_ACTIVE, which records whether tracking is running; both read false
	 * until set.
	 */
	public static final String LOCATION_TRACKING_ALLOWED = "cz.solmetro.sfa.common.LocationTrackingAllowed";

	public static final String LOCATION_TRACKING_IS_ACTIVE = "cz.solmetro.sfa.common.LocationTrackingIsActive";

	public static final String DEFAULT_CUSTOMER_SORTING_PREFERENCE = "cz.solmetro.sfa.common.DefaultCustomerSorting";

	public static final String DEFAULT_SKU_SORTING_PREFERENCE = "cz.solmetro.sfa.common.DefaultSkuSorting";

	public static final String DEFAULT_SKU_FOR_STORE_CHECK_SORTING_PREFERENCE = "cz.solmetro.sfa.common.DefaultSkuForStoreCheckSorting";

	public static final String DEFAULT_ACTIVITY_AREA_MODE_PREFERENCE = "cz.solmetro.sfa.common.DefaultAreaActivitySorting";

	public static final String DEFAULT_FOLDER_FOR_FILE_PICKER = "cz.solmetro.sfa.common.DefaultFolderForFilePicker";

	/**
	 * These fallbacks apply both when a sorting key has never been written and when its stored
	 * name cannot be parsed. The store-check SKU list has its own key and default, so the two SKU
	 * lists sort independently.
	 */
	private static final CustomerSortingMode DEFAULT_DEFAULT_CUSTOMER_SORTING = CustomerSortingMode.NAME;

	private static final SkuSortingMode DEFAULT_DEFAULT_SKU_SORTING = SkuSortingMode.POSITION;

	private static final SkuSortingMode DEFAULT_DEFAULT_SKU_FOR_STORE_CHECK_SORTING = SkuSortingMode.ORDER_OF_INSPECTION;

	/**
	 * Despite the name, this key holds a boolean, read and written by the CatalogModeInSkuSelect
	 * methods; it reads false until set.
	 */
	public static final String DEFAULT_MODE_IN_SKU_SELECT = "cz.solmetro.sfa.common.DefaultModeInSkuSelect";

	public static final String MAP_SETTINGS_FREQUENCY_EXPIRED = "cz.solmetro.sfa.common.MapSettingFrequencyExpired";

	public static final String MAP_SETTINGS_COLOR_INDICATES = "cz.solmetro.sfa.common.MapSettingColorIndicates";

	public static CustomerSortingMode getDefaultCustomerSorting()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// The default's name is passed as the fallback, so a missing key parses to the same
		// constant that p starts with.
		String db = prefs.getString(DEFAULT_CUSTOMER_SORTING_PREFERENCE, DEFAULT_DEFAULT_CUSTOMER_SORTING.name());

		// p is preset so the catch branch can return the default without assigning it again.
		CustomerSortingMode p = DEFAULT_DEFAULT_CUSTOMER_SORTING;

		try
		{
			// If nameToEnum throws on the stored name, the exception is logged and the default
			// returned. The bad value stays in the preferences until the setter overwrites it.
			p = EnumUtils.nameToEnum(CustomerSortingMode.class, db);
		} catch (Exception e)
		{
			LogMessage.logException("Preferences", "Error retrieving value from the preferences, default is returned", e);
		}

		return p;
	}

	public static void setDefaultCustomerSorting(CustomerSortingMode sortingMode)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		// The constant's name is stored rather than its ordinal, so reordering the enum does not
		// change which mode is read back. A null sortingMode throws NullPointerException here,
		// before anything is written.
		editor.putString(DEFAULT_CUSTOMER_SORTING_PREFERENCE, sortingMode.name());
		// commit writes synchronously and returns a success flag, which is ignored here.
		editor.commit();
	}

	public static SkuSortingMode getDefaultSkuSorting()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		String db = prefs.getString(DEFAULT_SKU_SORTING_PREFERENCE, DEFAULT_DEFAULT_SKU_SORTING.name());

		SkuSortingMode p = DEFAULT_DEFAULT_SKU_SORTING;

		try
		{
			p = EnumUtils.nameToEnum(SkuSortingMode.class, db);
		} catch (Exception e)
		{
			LogMessage.logException("Preferences", "Error retrieving value from the preferences, default is returned", e);
		}

		return p;
	}

	public static void setDefaultSkuSorting(SkuSortingMode sortingMode)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(DEFAULT_SKU_SORTING_PREFERENCE, sortingMode.name());
		editor.commit();
	}

	public static SkuSortingMode getDefaultSkuForStoreCheckSorting()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// Same parse-with-fallback pattern as getDefaultSkuSorting, but a missing or unparsable
		// value yields ORDER_OF_INSPECTION instead of POSITION.
		String db = prefs.getString(DEFAULT_SKU_FOR_STORE_CHECK_SORTING_PREFERENCE, DEFAULT_DEFAULT_SKU_FOR_STORE_CHECK_SORTING.name());

		SkuSortingMode p = DEFAULT_DEFAULT_SKU_FOR_STORE_CHECK_SORTING;

		try
		{
			p = EnumUtils.nameToEnum(SkuSortingMode.class, db);
		} catch (Exception e)
		{
			LogMessage.logException("Preferences", "Error retrieving value from the preferences, default is returned", e);
		}

		return p;
	}

	public static void setDefaultSkuForStoreCheckSorting(SkuSortingMode sortingMode)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(DEFAULT_SKU_FOR_STORE_CHECK_SORTING_PREFERENCE, sortingMode.name());
		editor.commit();
	}

	public static ActivityAreaMode getDefaultActivityAreaMode()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// ALL is both the fallback for a missing key and the value kept when parsing throws.
		String db = prefs.getString(DEFAULT_ACTIVITY_AREA_MODE_PREFERENCE, ActivityAreaMode.ALL.name());

		ActivityAreaMode p = ActivityAreaMode.ALL;

		try
		{
			p = EnumUtils.nameToEnum(ActivityAreaMode.class, db);
		} catch (Exception e)
		{
			LogMessage.logException("Preferences", "Error retrieving value from the preferences, default is returned", e);
		}

		return p;
	}

	public static void setDefaultActivityAreaMode(ActivityAreaMode activityAreaMode)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(DEFAULT_ACTIVITY_AREA_MODE_PREFERENCE, activityAreaMode.name());
		editor.commit();
	}

	public static String getDefaultFolderForFilePicker()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// The default start folder is the Documents directory on the primary shared volume, built
		// on each call as a document URI of the external storage documents provider. A stored
		// string is returned unchanged, with no check that the folder still exists.
		String folder = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Documents").toString();
		return prefs.getString(DEFAULT_FOLDER_FOR_FILE_PICKER, folder);
	}

	public static void setDefaultFolderForFilePicker(String folderPath)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		// Passing null for folderPath removes the key in SharedPreferences, so the next read falls
		// back to the Documents URI.
		editor.putString(DEFAULT_FOLDER_FOR_FILE_PICKER, folderPath);
		editor.commit();
	}

	public static boolean getLocationTrackingAllowed()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(LOCATION_TRACKING_ALLOWED, false);
	}

	public static void setLocationTrackingAllowed(boolean allowed)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(LOCATION_TRACKING_ALLOWED, allowed);
		editor.commit();
	}

	public static boolean getLocationTrackingIsActive()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		return prefs.getBoolean(LOCATION_TRACKING_IS_ACTIVE, false);
	}

	public static void setLocationTrackingIsActive(boolean isActive)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(LOCATION_TRACKING_IS_ACTIVE, isActive);
		editor.commit();
	}

	public static boolean getCatalogModeInSkuSelect()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		return prefs.getBoolean(DEFAULT_MODE_IN_SKU_SELECT, false);
	}

	public static void setCatalogModeInSkuSelect(boolean catalogMode)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(DEFAULT_MODE_IN_SKU_SELECT, catalogMode);
		editor.commit();
	}

	public static boolean getMapSettingsFrequencyExpired()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		return prefs.getBoolean(MAP_SETTINGS_FREQUENCY_EXPIRED, false);
	}

	public static void setMapSettingsFrequencyExpired(boolean expired)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(MAP_SETTINGS_FREQUENCY_EXPIRED, expired);
		editor.commit();
	}

	public static void setMapColorIndicates(MapColorIndicates mapColorIndicates)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		// As with the other enum settings, the constant's name is stored, and a null argument
		// throws before the write.
		editor.putString(MAP_SETTINGS_COLOR_INDICATES, mapColorIndicates.name());
		editor.commit();
	}

	public static MapColorIndicates getMapColorIndicates()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		String colorIndicates = prefs.getString(MAP_SETTINGS_COLOR_INDICATES, MapColorIndicates.TYPE.name());

		MapColorIndicates e;
		try
		{
			// Unlike the other enum getters, this one calls valueOf directly, which throws
			// IllegalArgumentException for a name with no matching constant. e then becomes TYPE,
			// the same value a missing key produces.
			e = MapColorIndicates.valueOf(colorIndicates);
		} catch (Exception ex)
		{
			e = MapColorIndicates.TYPE;
			LogMessage.logException("Preferences", "Error retrieving value from the preferences, default is returned", ex);
		}
		return e;
	}
}
