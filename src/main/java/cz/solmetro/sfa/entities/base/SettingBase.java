/*
 * Exposes application-wide configuration as static getters. Each getter looks up one Setting
 * record by a fixed UUID through the Setting DAO and converts its stored value to a boolean, int,
 * string, UUID, enum or decimal. Most getters catch any exception, print its stack trace and
 * return a hard-coded default, so a missing record or an unconvertible value gives the caller a
 * fallback instead of an error. The later getters go through private helpers: the mandatory ones
 * load via loadSetting and rethrow failures as an Exception naming the setting, and the optional
 * ones wrap a mandatory call and substitute a caller-supplied default. Nothing is cached, so every
 * call performs a fresh load, and no particular call order is required.
 */
package cz.solmetro.sfa.entities.base;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SettingCore;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.utils.EnumUtils;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.CustomerColorMode;
import cz.solmetro.sfa.entities.CustomerLastActivityForListState;
import cz.solmetro.sfa.entities.CustomerState;
import cz.solmetro.sfa.entities.OrderReprocessItemsMode;
import cz.solmetro.sfa.entities.SalesPlanLevelType;
import cz.solmetro.sfa.entities.SecondaryPlacementStatus;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.StoreLevelType;

import java.io.Serializable;
import java.util.UUID;

/**
 * Holds no instance state of its own and every getter is static, so a setting changed in the store
 * is seen on the next call without any refresh step.
 */
public abstract class SettingBase extends SettingCore implements Serializable
{
    /**
     * Fixed serialization version; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1763508317629676537L;

    public static SalesPlanLevelType getSalesPlanLevel()
    {
        try
        {
            // If the load yields null, calling getValueString throws a NullPointerException, which
            // the catch turns into the SkuLevel fallback, as in every try/catch getter here.
            Setting setting = SfaApp.getInstance().getDao(Setting.class).load(UUID.fromString("E2D6B3E0-DEE4-49CA-8085-6359923B631D"));
            // The stored string is mapped by SalesPlanLevelType.toEnum; any exception thrown by
            // that conversion also lands in the catch and yields SkuLevel.
            return SalesPlanLevelType.toEnum(setting.getValueString());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return SalesPlanLevelType.SkuLevel;
        }
    }

    /**
     * Returns a boxed Boolean, although only true or false is ever produced by the code shown.
     */
    public static Boolean getCustomerSalesPlan()
    {
        try
        {
            Setting setting = SfaApp.getInstance().getDao(Setting.class).load(UUID.fromString("10b0bc74-824d-47f0-8427-feec499baa1e"));
            // A flag counts as on only when the stored decimal equals exactly 1 as a double: a
            // stored 1 gives true, while 0, 2 or 0.5 all give false. The other boolean getters
            // built on getValueDecimal use the same test.
            return ((setting.getValueDecimal().doubleValue() == 1) ? (true) : (false));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    public static int getMaxPhotoWidthPx()
    {
        try
        {
            Setting setting = SfaApp.getInstance().getDao(Setting.class).load(UUID.fromString("F47132D4-0060-4974-9691-912E4F88DE8E"));
            // No range check is applied, so whatever intValue yields, including 0 or a negative
            // number, is returned as is; the 1024 fallback is used only when loading or reading
            // throws.
            return setting.getValueDecimal().intValue();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return 1024;
        }
    }

    public static int getMaxPhotoHeightPx()
    {
        try
        {
            Setting setting = SfaApp.getInstance().getDao(Setting.class).load(UUID.fromString("34B7EBA5-5299-47F8-9A61-6DE6685D7C18"));
            return setting.getValueDecimal().intValue();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // Falls back to 768, pairing with the 1024 width fallback of the previous getter.
            return 768;
        }
    }

    public static SecondaryPlacementStatus getDefaultSecondaryPlacementStatus()
    {
        // Unlike its neighbours this getter has no try/catch, so any exception from the DAO
        // reaches the caller. The returned object is whatever load yields for that id, with no
        // null check.
        return SfaApp.getInstance().getDao(SecondaryPlacementStatus.class).load(
                UUID.fromString("6A3BF07A-E342-4C01-8FC6-4BF50F985607"));
    }

    public static String getDefaultEmailSubjectMobile()
    {
        try
        {
            Setting setting = SfaApp.getInstance().getDao(Setting.class).load(UUID.fromString("5AF79E80-D6B8-40CE-9840-E1C8B2E52636"));
            // The raw string is returned; a stored empty string and a failed load both produce "",
            // so a caller cannot tell them apart.
            return setting.getValueString();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return "";
        }
    }

    @Deprecated
    public static boolean isCheckAllActivitySkuAllowedOnMobile()
    {
        try
        {
            Setting setting = SfaApp.getInstance().getDao(Setting.class).load(UUID.fromString("D110EA6D-ED63-4BBD-9AD8-8E5B334FCFCB"));
            return ((setting.getValueDecimal().doubleValue() == 1) ? (true) : (false));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    public static int getMaxVisitFrequency()
    {
        try
        {
            Setting setting = SfaApp.getInstance().getDao(Setting.class).load(UUID.fromString("ADDEC172-D51F-4DCB-85A6-59863F25EE7E"));
            // The stored value is returned without bounds; 9999 is used only when the setting
            // cannot be read.
            return setting.getValueDecimal().intValue();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return 9999;
        }
    }

    public static boolean autoSaveLocationOnVisitForCustomerWithNoLocation()
    {
        try
        {
            Setting s = SfaApp.getInstance().getDao(Setting.class).load(UUID.fromString("02E6C32C-9B30-4DD8-A747-DD406B662BBA"));
            return ((s.getValueDecimal().doubleValue() == 1) ? (true) : (false));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    public static boolean useTargetAndTaskValidationOnClient()
    {
        try
        {
            Setting setting = SfaApp.getInstance().getDao(Setting.class).load(UUID.fromString("A9489737-75F7-4C37-B0E9-22CAD2013B75"));
            return ((setting.getValueDecimal().doubleValue() == 1) ? (true) : (false));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    public static boolean getUnfilledTaskCopyAllowedOnClient()
    {
        try
        {
            Setting setting = SfaApp.getInstance().getDao(Setting.class).load(UUID.fromString("E04A9F80-4293-4EF9-A2A4-6CE880F45690"));
            return ((setting.getValueDecimal().doubleValue() == 1) ? (true) : (false));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    public static boolean useTaskCreationValidationOnClient()
    {
        try
        {
            Setting setting = SfaApp.getInstance().getDao(Setting.class).load(UUID.fromString("CA7DECA3-1360-49CE-84DC-09E75475BEB1"));
            return ((setting.getValueDecimal().doubleValue() == 1) ? (true) : (false));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    public static boolean useStartEndActivityActionToBeginDay()
    {
        try
        {
            Setting setting = SfaApp.getInstance().getDao(Setting.class).load(UUID.fromString("2C91B63B-03FA-497F-BF6A-4FBAF98BDA6E"));
            return ((setting.getValueDecimal().doubleValue() == 1) ? (true) : (false));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    @Deprecated
    public static boolean allowActivityRealizationWithCurrentActivityOpen()
    {
        try
        {
            Setting setting = SfaApp.getInstance().getDao(Setting.class).load(UUID.fromString("3FE268E5-660A-47BB-BCB7-30CAD7051522"));
            return ((setting.getValueDecimal().doubleValue() == 1) ? (true) : (false));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Same pattern as the other enum getters: the string is converted with EnumUtils.valueToEnum,
     * and any exception during load or conversion gives the fixed fallback, here NONE.
     */
    public static StoreLevelType getStoreLevel()
    {
        try
        {
            Setting setting = SfaApp.getInstance().getDao(Setting.class).load(UUID.fromString("E5FF2FB4-D47D-4CA1-9A96-DBE72333A0A5"));
            return EnumUtils.valueToEnum(StoreLevelType.class, setting.getValueString());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return StoreLevelType.NONE;
        }
    }

    public static CustomerColorMode getCustomerListPointMode()
    {
        try
        {
            Setting setting = SfaApp.getInstance().getDao(Setting.class).load(UUID.fromString("34CCDF00-BC59-4D90-85C2-99204AE564CB"));
            return EnumUtils.valueToEnum(CustomerColorMode.class, setting.getValueString());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return CustomerColorMode.NOT_SET;
        }
    }

    public static boolean useCustomerNetworkCustomerSegmentRelation()
    {
        try
        {
            Setting setting = SfaApp.getInstance().getDao(Setting.class).load(UUID.fromString("B96BD0B2-F5DB-478D-A861-E71A0809650A"));
            return ((setting.getValueDecimal().doubleValue() == 1) ? (true) : (false));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    public static boolean allowAddingUncoveredItemsForOrder()
    {
        try
        {
            Setting setting = SfaApp.getInstance().getDao(Setting.class).load(UUID.fromString("9582C11A-69A7-4DA9-86A5-A86CB9A44DC9"));
            return ((setting.getValueDecimal().doubleValue() == 1) ? (true) : (false));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    public static int getInitialNumberOfWorkingDaysForOrdersDeliveryDate()
    {
        try
        {
            Setting setting = SfaApp.getInstance().getDao(Setting.class).load(UUID.fromString("A8C15297-785B-4AE3-A2E4-35BE02B7E137"));
            return setting.getValueDecimal().intValue();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // Falls back to 1 rather than 0 when the setting cannot be read.
            return 1;
        }
    }

    public static UUID getAppCountryId()
    {
        try
        {
            Setting setting = SfaApp.getInstance().getDao(Setting.class).load(UUID.fromString("D75A3BD3-391E-40CC-B1DD-F19E473C9489"));
            // The GUID is passed through unchanged; on any failure the method returns null, so
            // callers must handle a null country id.
            return setting.getValueGuid();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    public static int getRoundingDigits_Price()
    {
        try
        {
            Setting setting = SfaApp.getInstance().getDao(Setting.class).load(UUID.fromString("6E857443-04A0-46D3-A239-4FD326F5DC34"));
            // Returned without validation; both rounding getters fall back to 2 when loading or
            // reading throws.
            return setting.getValueDecimal().intValue();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return 2;
        }
    }

    public static int getRoundingDigits_Discount()
    {
        try
        {
            Setting setting = SfaApp.getInstance().getDao(Setting.class).load(UUID.fromString("AA7C1CF2-1189-4276-A8B3-AF9FAFA368F2"));
            return setting.getValueDecimal().intValue();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return 2;
        }
    }

    public static CustomerLastActivityForListState getCustomerLastActivityForList()
    {
        try
        {
            Setting setting = SfaApp.getInstance().getDao(Setting.class).load(UUID.fromString("A0E52958-84E6-41AC-BF65-05A440F39DA6"));
            return EnumUtils.valueToEnum(CustomerLastActivityForListState.class, setting.getValueString());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // The fallback for an unreadable or unconvertible value is ACTIVITY.
            return CustomerLastActivityForListState.ACTIVITY;
        }
    }

    public static boolean getTourplanOptimizationEnabled()
    {
        try
        {
            Setting setting = SfaApp.getInstance().getDao(Setting.class).load(UUID.fromString("4C5BD573-BF9C-4127-B01A-1FBECE768626"));
            return ((setting.getValueDecimal().doubleValue() == 1) ? (true) : (false));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    public static int getSyncRetentionIntervalInDays()
    {
        try
        {
            Setting setting = SfaApp.getInstance().getDao(Setting.class).load(UUID.fromString("89D9C666-F0F9-4EC4-9D85-D935C501807D"));
            return setting.getValueDecimal().intValue();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // Falls back to 30 when the setting cannot be read.
            return 30;
        }
    }

    public static boolean useSkuStockCountAsMaxOrderItemCount()
    {
        try
        {
            Setting setting = SfaApp.getInstance().getDao(Setting.class).load(UUID.fromString("05885D41-CAF0-428C-B350-13741DA1DA54"));
            return ((setting.getValueDecimal().doubleValue() == 1) ? (true) : (false));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    public static UUID getDefaultTransferOrderInfoTypeId()
    {
        try
        {
            // Chained call: a null record makes getValueGuid throw a NullPointerException, which
            // the catch below handles.
            return SfaApp.getInstance().getDao(Setting.class).load(
                    UUID.fromString("BD388D9B-E321-4BB2-9D26-7989720283F7")).getValueGuid();
        }
        catch (Exception ex)
        {
            // Only this getter reports its failure through LogMessage.logWarning instead of
            // printing a stack trace. It then yields null, which callers must treat as no default
            // type.
            LogMessage.logWarning("Failed to load setting DefaultTransferOrderInfoTypeId (BD388D9B-E321-4BB2-9D26-7989720283F7)" + ex.getMessage());
            return null;
        }
    }

    public static boolean getInventory_ShowDiscrepancyOptionsDuringEditing()
    {
        try
        {
            Setting s = SfaApp.getInstance().getDao(Setting.class).load(UUID.fromString("B945C7EF-3751-49D1-84EE-7D29C5438E0F"));
            return ((s.getValueDecimal().doubleValue() == 1) ? (true) : (false));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // Falls back to true, unlike most boolean getters in this class, which fall back to
            // false.
            return true;
        }
    }

    /**
     * Mandatory setting. On failure the caller receives an Exception whose message names
     * VanSellingMaxAmountOfCashSale and the setting id, with the original exception as its cause.
     */
    public static SfaDecimal getVanSellingMaxAmountOfCashSale() throws Exception
    {
        return getMandatoryDecimalSetting(CatalogContainer.Setting.VanSelling.MAX_AMOUN_OF_CASH_SALE,
                "VanSellingMaxAmountOfCashSale");
    }

    public static SfaDecimal getVanSellingGeneralMaxAmountOfCashSale() throws Exception
    {
        return getMandatoryDecimalSetting(CatalogContainer.Setting.VanSelling.GENERAL_MAX_AMOUN_OF_CASH_SALE,
                "VanSellingGeneralMaxAmountOfCashSale");
    }

    /**
     * This VAT rate getter and the two after it follow the same mandatory pattern; only the
     * setting id and the name used in the error message differ.
     */
    public static SfaDecimal getVanSellingVatRateReduced1() throws Exception
    {
        return getMandatoryDecimalSetting(CatalogContainer.Setting.VanSelling.VAT_RATE_REDUCED_1,
                "VanSellingVatRateReduced1");
    }

    public static SfaDecimal getVanSellingVatRateReduced2() throws Exception
    {
        return getMandatoryDecimalSetting(CatalogContainer.Setting.VanSelling.VAT_RATE_REDUCED_2,
                "VanSellingVatRateReduced2");
    }

    public static SfaDecimal getVanSellingVatRateBasic() throws Exception
    {
        return getMandatoryDecimalSetting(CatalogContainer.Setting.VanSelling.VAT_RATE_BASIC, "VanSellingVatRateBasic");
    }

    /**
     * Optional setting. Any failure yields the empty string, and the name "HeaderOfPrint" only
     * shapes the message of the internal exception, which is discarded here.
     */
    public static String getVanSellingHeaderOfPrint()
    {
        return getOptionalStringSetting(CatalogContainer.Setting.VanSelling.HEADER_OF_PRINT, "HeaderOfPrint", "");
    }

    /**
     * Goes through the helper chain, so the test is SfaDecimal equality with ONE rather than the
     * doubleValue() == 1 check used by the older getters. Any failure yields false.
     */
    public static boolean getVanSellingCustomerIsSimpleTaxReceiptAllowedDefaultValue()
    {
        return getOptionalBoolSetting(
                CatalogContainer.Setting.VanSelling.CUSTOMER_IS_SIMPLE_TAX_RECEIPT_ALLOWED_DEFAULT_VALUE,
                "VanSellingCustomerIsSimpleTaxReceiptAllowedDefaultValue", false);
    }

    /**
     * Delegates to the mandatory variant and swallows its exception, returning defaultValue. The
     * result is a Boolean that the public callers unbox to boolean.
     */
    private static Boolean getOptionalBoolSetting(UUID settingId, String name, Boolean defaultValue)
    {
        try
        {
            return getMandatoryBoolSetting(settingId, name);
        }
        catch (Exception e)
        {
            return defaultValue;
        }
    }

    private static boolean getMandatoryBoolSetting(UUID settingId, String name) throws Exception
    {
        try
        {
            SfaDecimal numberValue = getMandatoryDecimalSetting(settingId, name);
            // True only when the loaded SfaDecimal is equal to SfaDecimal.ONE under
            // SfaDecimal.equals.
            return numberValue.equals(SfaDecimal.ONE);
        }
        catch (Exception ex)
        {
            // A failure inside getMandatoryDecimalSetting already carries a "Failed to load
            // setting" exception. Here it is wrapped a second time with the same name and id, so
            // the caller sees two nested exceptions with identical messages.
            throwLoadSettingException(settingId, name, ex);
            // This line is never reached, because throwLoadSettingException always throws. The
            // compiler still requires a return here, since it cannot see that the call never
            // completes normally.
            return false;
        }

    }

    /**
     * Integer counterpart of getOptionalBoolSetting: any exception from the mandatory read is
     * replaced by defaultValue.
     */
    private static Integer getOptionalIntSetting(UUID settingId, String name, Integer defaultValue)
    {
        try
        {
            return getMandatoryIntSetting(settingId, name);
        }
        catch (Exception e)
        {
            return defaultValue;
        }
    }

    private static int getMandatoryIntSetting(UUID settingId, String name) throws Exception
    {
        try
        {
            // loadSetting has no null handling, so a missing record makes getValueDecimal throw;
            // that exception is wrapped and rethrown below.
            Setting setting = loadSetting(settingId);
            return setting.getValueDecimal().intValue();
        }
        catch (Exception ex)
        {
            throwLoadSettingException(settingId, name, ex);
            // Unreachable, because the helper above always throws; the return only satisfies the
            // compiler.
            return 0;
        }
    }

    private static SfaDecimal getMandatoryDecimalSetting(UUID settingId, String name)
            throws Exception
    {
        try
        {
            Setting setting = loadSetting(settingId);
            // Reads through getValueSfaDecimal, whereas the older getters read getValueDecimal.
            // The mandatory decimal and bool paths therefore both work on SfaDecimal.
            return setting.getValueSfaDecimal();
        }
        catch (Exception ex)
        {
            throwLoadSettingException(settingId, name, ex);
            // Unreachable; SfaDecimal.ZERO is never returned, because the preceding call always
            // throws.
            return SfaDecimal.ZERO;
        }
    }

    /**
     * Optional string read. Any exception from the mandatory variant, whether from a load failure
     * or a null record, gives defaultValue.
     */
    private static String getOptionalStringSetting(UUID settingId, String name, String defaultValue)
    {
        try
        {
            return getMandatoryStringSetting(settingId, name);
        }
        catch (Exception e)
        {
            return defaultValue;
        }
    }

    private static String getMandatoryStringSetting(UUID settingId, String name) throws Exception
    {
        try
        {
            Setting setting = loadSetting(settingId);
            return setting.getValueString();
        }
        catch (Exception ex)
        {
            throwLoadSettingException(settingId, name, ex);
            // Unreachable, for the same reason as the other returns that follow
            // throwLoadSettingException.
            return "";
        }
    }

    public static boolean useSkuStoreCountAsMaxSaleItemCount()
    {
        try
        {
            Setting setting = SfaApp.getInstance().getDao(Setting.class).load(UUID.fromString("FF95027C-E49B-4392-B3E4-F1E2CF464B51"));
            // Uses the same exact-1 test as the other decimal-based flags; the fallback is false.
            return ((setting.getValueDecimal().doubleValue() == 1) ? (true) : (false));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Single load path for all the helper-based getters. It goes through getApplication() rather
     * than SfaApp.getInstance() and catches nothing, so every failure surfaces in the calling
     * helper.
     */
    private static Setting loadSetting(UUID settingId)
    {
        return getApplication().getDao(Setting.class).load(settingId);
    }

    /**
     * Always throws and never returns normally. Callers place a dummy return after it only to
     * satisfy the compiler.
     */
    private static void throwLoadSettingException(UUID id, String name, Exception ex)
            throws Exception
    {
        // For example, the name "VanSellingVatRateBasic" gives "Failed to load setting
        // VanSellingVatRateBasic (<id>)", where the id is formatted by UUID.toString.
        String msg = String.format("Failed to load setting %s (%s)", name, id);
        throw new Exception(msg, ex);
    }

    /**
     * Optional int with a fallback of 10000. The Integer returned by the helper is unboxed to int
     * for the caller.
     */
    public static int getVanSellingEETRegisterSaleTimeoutMs()
    {
        return getOptionalIntSetting(CatalogContainer.Setting.VanSelling.EET_REGISTER_SALE_TIMEOUT_MS,
                "EETRegisterSaleTimeoutMs", 10000);
    }

    /**
     * Mandatory: a missing or unreadable value throws to the caller instead of returning a
     * default. The name string is used only in the error message.
     */
    public static int getVanSellingRoundingDigitsReceiptPrice() throws Exception
    {
        return getMandatoryIntSetting(CatalogContainer.Setting.VanSelling.ROUNDING_DIGITS_RECEIPT_PRICE,
                "VanSelling_RoundingDigits_ReceiptPriceId");
    }

    public static boolean getLocationTrackingAllowAutoTracking()
    {
        try
        {
            // The id comes from CatalogContainer rather than an inline UUID string; the read
            // itself follows the older try/catch pattern.
            Setting s = SfaApp.getInstance().getDao(Setting.class).load(
                    CatalogContainer.Setting.LocationTracking.ALLOW_AUTO_TRACKING);
            // Same exact-1 test as the ternary form used elsewhere: only a stored 1 enables auto
            // tracking.
            return s.getValueDecimal().doubleValue() == 1;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    public static int getLocationTrackingTimeIntervalOfRecords()
    {
        try
        {
            Setting s = SfaApp.getInstance().getDao(Setting.class).load(
                    CatalogContainer.Setting.LocationTracking.TIME_INTERVAL_OF_RECORDS);
            return s.getValueDecimal().intValue();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // Falls back to 600 when the setting cannot be read; the stored value is returned
            // without bounds.
            return 600;
        }
    }

    public static int getLocationTrackingTimeIntervalOfSynchronization()
    {
        try
        {
            Setting s = SfaApp.getInstance().getDao(Setting.class).load(
                    CatalogContainer.Setting.LocationTracking.TIME_INTERVAL_OF_SYNCHRONIZATION);
            return s.getValueDecimal().intValue();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // Falls back to 1800 when the setting cannot be read.
            return 1800;
        }
    }

    public static CustomerState getAcquisitionedCustomerInitialState()
    {
        try
        {
            Setting setting = SfaApp.getInstance().getDao(Setting.class).load(
                    UUID.fromString("B727C5E6-97FF-439E-811A-E01F539B5761"));
            return EnumUtils.valueToEnum(CustomerState.class, setting.getValueString());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // An unreadable or unconvertible value yields CustomerState.NEW.
            return CustomerState.NEW;
        }
    }

    public static boolean isMapsEnabled()
    {
        try
        {
            Setting setting = SfaApp.getInstance().getDao(Setting.class).load(UUID.fromString("817E8B97-5AC4-477A-89AE-954A5E1852D8"));
            return ((setting.getValueDecimal().doubleValue() == 1) ? (true) : (false));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    public static boolean getDisplaySearchInRegistryButton()
    {
        try
        {
            Setting setting = SfaApp.getInstance().getDao(Setting.class).load(UUID.fromString("853D3D1B-BE33-4609-8A63-816E02B4599D"));
            return ((setting.getValueDecimal().doubleValue() == 1) ? (true) : (false));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // Falls back to true, so the button is reported as displayed when the setting cannot
            // be read.
            return true;
        }
    }

    public static boolean getTransferNotStoredItemAllowed()
    {
        try
        {
            Setting setting = SfaApp.getInstance().getDao(Setting.class).load(
                    UUID.fromString("3331211F-93C5-4C26-AC90-637D01E69A2B"));
            return ((setting.getValueDecimal().doubleValue() == 1) ? (true) : (false));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    public static boolean geStoreItemInventoryNumberEditableOnDevice()
    {
        try
        {
            Setting setting = SfaApp.getInstance().getDao(Setting.class).load(
                    UUID.fromString("EEFC5EA0-E204-42E1-9EF2-8642E2277B99"));
            return ((setting.getValueDecimal().doubleValue() == 1) ? (true) : (false));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    public static boolean getPromoModulEnabled()
    {
        try
        {
            Setting setting = SfaApp.getInstance().getDao(Setting.class).load(
                    UUID.fromString("737261b3-79b4-4d54-94ce-d2a3161add9e"));
            return ((setting.getValueDecimal().doubleValue() == 1) ? (true) : (false));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    public static boolean getCustomerAssignedDistributorsEnabled()
    {
        try
        {
            Setting setting = SfaApp.getInstance().getDao(Setting.class).load(
                    UUID.fromString("4241A9DF-170C-44A4-BFFE-31E1695A942D"));
            return ((setting.getValueDecimal().doubleValue() == 1) ? (true) : (false));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    public static boolean getComplaintsDiscountsAndCompensationsEnabled()
    {
        // Helper-based optional flag: SfaDecimal equality with ONE, and false on any failure.
        return getOptionalBoolSetting(CatalogContainer.Setting.Complaints.DISCOUNTS_AND_COMPENSATIONS_ENABLED,
                "ComplaintsDiscountsAndCompensationsEnabled", false);
    }

    public static String getComplaintsPriceCalculationType()
    {
        // Optional string read with a fallback of "P"; any stored string, including an empty one,
        // is returned unchanged.
        return getOptionalStringSetting(CatalogContainer.Setting.Complaints.PRICE_CALCULATION_TYPE,
                "PriceCalculationType", "P");
    }

    public static boolean getCustomersScopeDefRelationEnabled()
    {
        // Same optional-flag path as the complaints flag above, with the id taken from
        // CatalogContainer.
        return getOptionalBoolSetting(CatalogContainer.Setting.CUSTOMERS_SCOPEDEF_RELATION_ENABLED,
                "CustomersScopeDefRelationEnabled", false);
    }

    public static OrderReprocessItemsMode getOrderReprocessItemsOnOrderChange()
    {
        try
        {
            Setting setting = SfaApp.getInstance().getDao(Setting.class).load(
                    CatalogContainer.Setting.ORDER_REPROCESS_ITEMS_ON_ORDER_CHANGE);
            // The stored string is mapped to OrderReprocessItemsMode through
            // EnumUtils.valueToEnum; any failure yields CLEAR.
            return EnumUtils.valueToEnum(OrderReprocessItemsMode.class, setting.getValueString());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return OrderReprocessItemsMode.CLEAR;
        }
    }

    public static boolean getCustomerAllowEditingInvoiceRabatOnClient()
    {
        try
        {
            Setting setting = SfaApp.getInstance().getDao(Setting.class).load(
                    UUID.fromString("73AD3FF6-F5ED-4E07-B4E7-6A3F63E0032C"));
            return ((setting.getValueDecimal().doubleValue() == 1) ? (true) : (false));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Reads no setting at all: the result is always true, whatever is stored.
     */
    public static boolean updateCustomerPosFromPosIssue() {
    	return true;
    }

    public static int getSyncDownloadActivityMinRowsPerCustomer()
    {
        try
        {
            Setting setting = SfaApp.getInstance().getDao(Setting.class).load(
                    UUID.fromString("2DDB6B1B-682D-4927-BA16-4E75C2DF8991"));
            return setting.getValueDecimal().intValue();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // Falls back to 1 when the setting cannot be read.
            return 1;
        }
    }

    public static String getAI_ServerUrl()
    {
        try
        {
            Setting setting = SfaApp.getInstance().getDao(Setting.class).load(
                    UUID.fromString("0479CAB0-5E9B-407F-9C08-733009110413"));
            // The string is returned as stored; on failure the result is the empty string, so
            // callers should check for "" before using it as a server address.
            return setting.getValueString();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return "";
        }
    }
}
