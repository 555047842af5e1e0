/*
 * Holds one line of a financial document as an ORMLite-persisted entity. Each line refers to an
 * SKU, an item type, an optional promo action and a package unit, and carries quantities in three
 * units plus a full price and VAT breakdown. An item is built by copying another item (optionally
 * with the sign flipped), from an SKU for later filling, from an explicit price and amount, or
 * from server JSON through updateFromJson and updateProperties. Quantity changes go through
 * changeAmount, which resolves the package, the basic-unit multiplier and the minimum-unit count,
 * then calls recalcPrices to rebuild every derived price from the base price per basic unit and
 * the discount rate. The package id, the basic-unit multiplier and the package hierarchy are
 * cached per instance, and only changeAmount clears the first two. Setters report changes through
 * requestUpload, and finishUpload calls setNotChanged.
 */
package cz.solmetro.sfa.entities.base;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.EntityUtils;
import cz.solmetro.amber.entities.IJsonProvider;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.formatters.NullableStringFormatterBase;
import cz.solmetro.amber.formatters.SfaDecimalPriceFormatter;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.IntegerProperty;
import cz.solmetro.amber.properties.SfaDecimalProperty;
import cz.solmetro.amber.properties.StringProperty;
import cz.solmetro.amber.utils.CursorUtils;
import cz.solmetro.amber.utils.EqualUtils;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.FinancialDocumentItem;
import cz.solmetro.sfa.entities.FinancialDocumentItemType;
import cz.solmetro.sfa.entities.PromoAction;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuPackage;
import cz.solmetro.sfa.entities.SkuPackageHierarchy;
import cz.solmetro.sfa.entities.SkuPackageUnit;
import cz.solmetro.sfa.ui.formatters.SfaDecimalVatFormatter;
import cz.solmetro.sfa.utils.SfaCommonUtils;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the parent document id through getParentId, which scopes the position query,
 * and may override getUnitId to change which unit drives the package and multiplier lookups.
 */
public abstract class FinancialDocumentItemBase extends UploadableEntity implements IJsonProvider
{

    /*
    * ------------
    * Properties
    * ------------
    * */

    public static class Properties
    {
        /**
         * Static descriptors shared by all items; each pairs a value with a string resource label
         * and, for prices, rates and entity links, with a formatter.
         */
        public static final StringProperty CODE = new StringProperty(R.string.code, 50);
        public static final IntegerProperty POSITION = new IntegerProperty(R.string.position);
        public static final StringProperty SKU_NAME = new StringProperty(R.string.sku_name, 500);
        public static final EntityObjectProperty<Sku> SKU = new EntityObjectProperty<Sku>(R.string.sku, new DefaultNameFormatter<Sku>());
        public static final EntityObjectProperty<FinancialDocumentItemType> TYPE = new EntityObjectProperty<FinancialDocumentItemType>(R.string.type, new DefaultNameFormatter<FinancialDocumentItemType>());
        public static final EntityObjectProperty<PromoAction> PROMO_ACTION = new EntityObjectProperty<PromoAction>(R.string.promo_action, new DefaultNameFormatter<PromoAction>());
        public static final EntityObjectProperty<SkuPackageUnit> SKU_PACKAGE_UNIT = new EntityObjectProperty<SkuPackageUnit>(R.string.sku_package_unit, new DefaultNameFormatter<SkuPackageUnit>());
        public static final SfaDecimalProperty AMOUNT = new SfaDecimalProperty(R.string.amount);
        public static final SfaDecimalProperty AMOUNT_OF_BASIC_UNITS = new SfaDecimalProperty(R.string.amount_of_basic_units);
        public static final SfaDecimalProperty AMOUNT_OF_MIN_UNITS = new SfaDecimalProperty(R.string.amount_of_min_units);
        public static final SfaDecimalProperty BASE_PRICE = new SfaDecimalProperty(R.string.base_price, new SfaDecimalPriceFormatter());
        public static final SfaDecimalProperty BASE_PRICE_PER_BASIC_UNIT = new SfaDecimalProperty(R.string.base_price_per_basic_unit, new SfaDecimalPriceFormatter());
        public static final SfaDecimalProperty BASE_PRICE_PER_UNIT = new SfaDecimalProperty(R.string.base_price_per_unit, new SfaDecimalPriceFormatter());
        public static final SfaDecimalProperty DISCOUNT_RATE = new SfaDecimalProperty(R.string.discount_rate);
        public static final SfaDecimalProperty PRICE_PER_BASIC_UNIT = new SfaDecimalProperty(R.string.price_per_basic_unit, new SfaDecimalPriceFormatter());
        public static final SfaDecimalProperty PRICE_PER_UNIT = new SfaDecimalProperty(R.string.price_per_unit, new SfaDecimalPriceFormatter());
        public static final SfaDecimalProperty STANDARD_DISCOUNT_RATE = new SfaDecimalProperty(R.string.standard_discount_rate);
        public static final SfaDecimalProperty TOTAL_PRICE_WITHOUT_VAT = new SfaDecimalProperty(R.string.total_price_without_vat, new SfaDecimalPriceFormatter());
        public static final SfaDecimalProperty TOTAL_PRICE_WITH_VAT = new SfaDecimalProperty(R.string.total_price_with_vat, new SfaDecimalPriceFormatter());
        public static final SfaDecimalProperty TOTAL_VAT = new SfaDecimalProperty(R.string.total_vat, new SfaDecimalPriceFormatter());
        public static final SfaDecimalProperty VAT_RATE = new SfaDecimalProperty(R.string.vat_rate, new SfaDecimalVatFormatter());
        public static final EntityObjectProperty<EntityState> STATE = new EntityObjectProperty<EntityState>(R.string.state, new DefaultContextNameFormatter<EntityState>());

        /**
         * Display-only property that renders the item as its formatted amount, a space, then its
         * formatted package unit. Each call loads the package unit through the DAO, so rendering a
         * long list costs one lookup per row.
         */
        public static final EntityObjectProperty<FinancialDocumentItemBase> AMOUNT_WITH_PACKAGE_UNIT = new EntityObjectProperty<FinancialDocumentItemBase>(R.string.amount, new NullableStringFormatterBase<FinancialDocumentItemBase>()
        {
            @Override
            public String getString(Context context, FinancialDocumentItemBase item)
            {
                return new StringBuilder()
                        .append(AMOUNT.formatValue(context, item.getAmount()))
                        .append(" ")
                        .append(SKU_PACKAGE_UNIT.formatValue(context, item.getSkuPackageUnit()))
                        .toString();
            }
        });
    }


    /*
    * ------------
    * Fields
    * ------------
    * */

    public static class Fields extends UploadableEntity.Fields
    {
        public final static String
                CODE = "code",
                POSITION = "position",
                SKU_NAME = "sku_name",
                SKU_ID = "sku_id",
                TYPE_ID = "type_id",
                PROMO_ACTION_ID = "promo_action_id",
                SKU_PACKAGE_UNIT_ID = "sku_package_unit_id",
                AMOUNT = "amount",
                AMOUNT_OF_BASIC_UNITS = "amount_of_basic_units",
                AMOUNT_OF_MIN_UNITS = "amount_of_min_units",
                BASE_PRICE = "base_price",
                BASE_PRICE_PER_BASIC_UNIT = "base_price_per_basic_unit",
                BASE_PRICE_PER_UNIT = "base_price_per_unit",
                DISCOUNT_RATE = "discount_rate",
                PRICE_PER_BASIC_UNIT = "price_per_basic_unit",
                PRICE_PER_UNIT = "price_per_unit",
                STANDARD_DISCOUNT_RATE = "standard_discount_rate",
                TOTAL_PRICE_WITHOUT_VAT = "total_price_without_vat",
                TOTAL_PRICE_WITH_VAT = "total_price_with_vat",
                TOTAL_VAT = "total_vat",
                VAT_RATE = "vat_rate",
                STATE = "state";
    }

    private static final long serialVersionUID = 1L;

    /*
    * ------------
    * Definition
    * ------------
    * */

    @DatabaseField(canBeNull = false, columnName = Fields.CODE)
    private String _code;

    @DatabaseField(canBeNull = false, columnName = Fields.POSITION)
    private int _position;

    @DatabaseField(canBeNull = false, columnName = Fields.SKU_NAME)
    private String _skuName;

    /**
     * Nullable in the table, as are the promo action id and the package unit id; every other
     * column is declared with canBeNull false.
     */
    @DatabaseField(canBeNull = true, columnName = Fields.SKU_ID)
    private UUID _skuId;

    @DatabaseField(canBeNull = false, columnName = Fields.TYPE_ID)
    private UUID _typeId;

    @DatabaseField(canBeNull = true, columnName = Fields.PROMO_ACTION_ID)
    private UUID _promoActionId;

    @DatabaseField(canBeNull = true, columnName = Fields.SKU_PACKAGE_UNIT_ID)
    private UUID _skuPackageUnitId;

    /**
     * Amount in the item's package unit; changeAmount derives the basic-unit and minimum-unit
     * counts below from it.
     */
    @DatabaseField(canBeNull = false, columnName = Fields.AMOUNT, persisterClass = SfaDecimalType.class)
    private SfaDecimal _amount;

    @DatabaseField(canBeNull = false, columnName = Fields.AMOUNT_OF_BASIC_UNITS, persisterClass = SfaDecimalType.class)
    private SfaDecimal _amountOfBasicUnits;

    @DatabaseField(canBeNull = false, columnName = Fields.AMOUNT_OF_MIN_UNITS, persisterClass = SfaDecimalType.class)
    private SfaDecimal _amountOfMinUnits;

    @DatabaseField(canBeNull = false, columnName = Fields.BASE_PRICE, persisterClass = SfaDecimalType.class)
    private SfaDecimal _basePrice;

    @DatabaseField(canBeNull = false, columnName = Fields.BASE_PRICE_PER_BASIC_UNIT, persisterClass = SfaDecimalType.class)
    private SfaDecimal _basePricePerBasicUnit;

    @DatabaseField(canBeNull = false, columnName = Fields.BASE_PRICE_PER_UNIT, persisterClass = SfaDecimalType.class)
    private SfaDecimal _basePricePerUnit;

    @DatabaseField(canBeNull = false, columnName = Fields.DISCOUNT_RATE, persisterClass = SfaDecimalType.class)
    private SfaDecimal _discountRate;

    @DatabaseField(canBeNull = false, columnName = Fields.PRICE_PER_BASIC_UNIT, persisterClass = SfaDecimalType.class)
    private SfaDecimal _pricePerBasicUnit;

    @DatabaseField(canBeNull = false, columnName = Fields.PRICE_PER_UNIT, persisterClass = SfaDecimalType.class)
    private SfaDecimal _pricePerUnit;

    @DatabaseField(canBeNull = false, columnName = Fields.STANDARD_DISCOUNT_RATE, persisterClass = SfaDecimalType.class)
    private SfaDecimal _standardDiscountRate;

    @DatabaseField(canBeNull = false, columnName = Fields.TOTAL_PRICE_WITHOUT_VAT, persisterClass = SfaDecimalType.class)
    private SfaDecimal _totalPriceWithoutVat;

    @DatabaseField(canBeNull = false, columnName = Fields.TOTAL_PRICE_WITH_VAT, persisterClass = SfaDecimalType.class)
    private SfaDecimal _totalPriceWithVat;

    @DatabaseField(canBeNull = false, columnName = Fields.TOTAL_VAT, persisterClass = SfaDecimalType.class)
    private SfaDecimal _totalVat;

    @DatabaseField(canBeNull = false, columnName = Fields.VAT_RATE, persisterClass = SfaDecimalType.class)
    private SfaDecimal _vatRate;

    @DatabaseField(canBeNull = false, columnName = Fields.STATE, persisterClass = SfaEnumType.class)
    private EntityState _state;

    /**
     * No-argument constructor that ORMLite needs to create instances before filling their fields
     * from a row.
     */
    protected FinancialDocumentItemBase()
    {
    }

    /**
     * Copies another item field by field, and when negative is true produces a sign-flipped
     * counterpart of it.
     */
    public FinancialDocumentItemBase(FinancialDocumentItem item, boolean negative)
    {
        // The multiplier of -1 flips quantities and totals, e.g. amount 3 and total without VAT
        // 150 become -3 and -150. Per-unit prices, discount rates and the VAT rate are copied
        // unchanged, so unit price times amount still matches the negated total.
        int multiplicator = negative ? -1 : 1;

        // The code starts empty instead of being copied from the source item.
        _code = "";
        _position = item.getPosition();
        _skuName = item.getSkuName();
        _skuId = item.getSkuId();
        _typeId = item.getTypeId();
        _promoActionId = item.getPromoActionId();
        _skuPackageUnitId = item.getSkuPackageUnitId();
        _amount = item.getAmount().multiply(multiplicator);
        _amountOfBasicUnits = item.getAmountOfBasicUnits().multiply(multiplicator);
        _amountOfMinUnits = item.getAmountOfMinUnits().multiply(multiplicator);
        _basePrice = item.getBasePrice().multiply(multiplicator);
        _basePricePerBasicUnit = item.getBasePricePerBasicUnit();
        _basePricePerUnit = item.getBasePricePerUnit();
        _discountRate = item.getDiscountRate();
        _pricePerBasicUnit = item.getPricePerBasicUnit();
        _pricePerUnit = item.getPricePerUnit();
        _standardDiscountRate = item.getStandardDiscountRate();
        _totalPriceWithoutVat = item.getTotalPriceWithoutVat().multiply(multiplicator);
        _totalPriceWithVat = item.getTotalPriceWithVat().multiply(multiplicator);
        _totalVat = item.getTotalVat().multiply(multiplicator);
        _vatRate = item.getVatRate();
        _state = item.getState();
    }


    // membery pro optimalizaci (cache nasobitele zakladni jednotky)
    private SfaDecimal _basicUnitMultiplicator = null;
    /**
     * _basicUnitMultiplicator can legitimately be null after a lookup, so this flag, not a null
     * check, tells whether getPackageBasicUnitPieces has already run.
     */
    private boolean _basicUnitMultiplicatorLoaded = false;

    /**
     * Set by changeAmount when a negative amount deactivates the item; while true, a later
     * reactivation keeps the current position instead of moving the item to the end.
     */
    private boolean _preventToRepositionItemByReactivating = false;

    /**
     * Starts an item from a catalogue SKU: name, id and VAT rate come from the SKU, the state is
     * Active and every price and rate is zero. The amounts and the package unit stay null and the
     * position stays 0 until changeAmount or updateProperties sets them.
     */
    public FinancialDocumentItemBase(Sku sku, FinancialDocumentItemType type, PromoAction promoAction)
    {
        _code = "";
        _skuName = sku.getName();
        _skuId = sku.getId();
        _typeId = type.getId();
        _promoActionId = getNullableId(promoAction);
        _vatRate = sku.getVatRate();
        _state = EntityState.Active;

        _basePrice = SfaDecimal.ZERO;
        _basePricePerBasicUnit = SfaDecimal.ZERO;
        _basePricePerUnit = SfaDecimal.ZERO;
        _discountRate = SfaDecimal.ZERO;
        _pricePerBasicUnit = SfaDecimal.ZERO;
        _pricePerUnit = SfaDecimal.ZERO;
        _standardDiscountRate = SfaDecimal.ZERO;
        _totalPriceWithoutVat = SfaDecimal.ZERO;
        _totalPriceWithVat = SfaDecimal.ZERO;
        _totalVat = SfaDecimal.ZERO;
    }

    /**
     * Builds an item priced in the SKU's basic unit. The given price serves as both the price per
     * unit and the base price per basic unit, and the caller supplies the basic-unit and
     * minimum-unit counts instead of having them derived.
     */
    public FinancialDocumentItemBase(UUID itemId, Sku sku, SfaDecimal price, int position, UUID itemTypeId, SfaDecimal amount, SfaDecimal basicUnitPieces, SfaDecimal minUnitCount)
    {
        setId(itemId);

        _code = "";
        _skuId = sku.getId();
        _skuName = sku.getName();
        _vatRate = sku.getVatRate();
        _skuPackageUnitId = sku.getBasicUnitUid();
        // _pricePerUnit and _vatRate must be assigned before setAmount, which reads both to
        // compute the totals.
        _pricePerUnit = price;
        _basePricePerBasicUnit = price;
        _position = position;
        _typeId = itemTypeId;
        _state = EntityState.Active;

        setAmount(amount);

        // The unit was set to the SKU's basic unit above, so getPackageBasicUnitPieces returns 1
        // unless getUnitId is overridden. The base price per unit then equals the given price, and
        // the base price is that price times the amount.
        SfaDecimal basePricePerUnit = _basePricePerUnit = calcBasePricePerUnit();
        _basePrice = calcBasePrice(basePricePerUnit, _amount);
        _amountOfBasicUnits = basicUnitPieces;
        _amountOfMinUnits = minUnitCount;
    }

    /**
     * Stores the amount and derives the three totals from the current price per unit and VAT rate,
     * without reporting an upload.
     */
    private void setAmount(SfaDecimal amount)
    {
        _amount = amount;

        // Example with two price digits: a price per unit of 10, an amount of 3 and VAT 21 give
        // 30.00 without VAT, 36.30 with VAT and 6.30 of VAT. The VAT is taken as the difference,
        // so the three totals always add up.
        _totalPriceWithoutVat = _pricePerUnit.multiply(amount).setScale(Setting.getRoundingDigits_Price());
        _totalPriceWithVat = calcPriceWithVat(_totalPriceWithoutVat, _vatRate).setScale(Setting.getRoundingDigits_Price());
        _totalVat = _totalPriceWithVat.subtract(_totalPriceWithoutVat);
    }

    public String getCode()
    {
        return _code;
    }

    public int getPosition()
    {
        return _position;
    }

    public String getSkuName()
    {
        return _skuName;
    }

    public UUID getSkuId()
    {
        return _skuId;
    }

    /**
     * Loads the SKU through the DAO on every call; nothing is cached here, unlike the package
     * hierarchy.
     */
    public Sku getSku()
    {
        return getDao(Sku.class).load(_skuId);
    }

    public UUID getTypeId()
    {
        return _typeId;
    }

    public FinancialDocumentItemType getType()
    {
        return getDao(FinancialDocumentItemType.class).load(_typeId);
    }

    public UUID getPromoActionId()
    {
        return _promoActionId;
    }

    public PromoAction getPromoAction()
    {
        return getDao(PromoAction.class).load(_promoActionId);
    }

    public UUID getSkuPackageUnitId()
    {
        return _skuPackageUnitId;
    }

    public SkuPackageUnit getSkuPackageUnit()
    {
        return getDao(SkuPackageUnit.class).load(_skuPackageUnitId);
    }

    public SfaDecimal getAmount()
    {
        return _amount;
    }

    public SfaDecimal getAmountOfBasicUnits()
    {
        return _amountOfBasicUnits;
    }

    public SfaDecimal getAmountOfMinUnits()
    {
        return _amountOfMinUnits;
    }

    public SfaDecimal getBasePrice()
    {
        return _basePrice;
    }

    public SfaDecimal getBasePricePerBasicUnit()
    {
        return _basePricePerBasicUnit;
    }

    public SfaDecimal getBasePricePerUnit()
    {
        return _basePricePerUnit;
    }

    public SfaDecimal getDiscountRate()
    {
        return _discountRate;
    }

    public SfaDecimal getPricePerBasicUnit()
    {
        return _pricePerBasicUnit;
    }

    public SfaDecimal getPricePerUnit()
    {
        return _pricePerUnit;
    }

    public SfaDecimal getStandardDiscountRate()
    {
        return _standardDiscountRate;
    }

    public SfaDecimal getTotalPriceWithoutVat()
    {
        return _totalPriceWithoutVat;
    }

    public SfaDecimal getTotalPriceWithVat()
    {
        return _totalPriceWithVat;
    }

    public SfaDecimal getTotalVat()
    {
        return _totalVat;
    }

    public SfaDecimal getVatRate()
    {
        return _vatRate;
    }

    public EntityState getState()
    {
        return _state;
    }

    /**
     * Maps the VAT rate to a letter: 0 gives C, 10 or 15 give B, 20 or 21 give A, and any other
     * rate, e.g. 12, gives "?". Only exact equality is tested, so a rate of 21.5 also yields "?".
     */
    public String getVATSymbol()
    {
        SfaDecimal vatRate = getVatRate();
        if (vatRate.equals(SfaDecimal.ZERO))
        {
            return "C";
        }
        else if (vatRate.equals(15) || vatRate.equals(10))
        {
            return "B";
        }
        else if (vatRate.equals(21) || vatRate.equals(20))
        {
            return "A";
        }
        return "?";
    }

    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
    {
        // The id is set first; the remaining keys are then passed positionally, so their order
        // must match the parameter list of updateProperties.
        setId(JsonUtility.GetUUID(json, "Id", false));

        // Among the flagged calls, the third argument is true only for SkuId, PromoActionId and
        // SkuPackageUnitId, the same three ids whose columns allow null.
        updateProperties(

                JsonUtility.GetString(json, "Code"),
                JsonUtility.GetInteger(json, "Position", false),
                JsonUtility.GetString(json, "SkuName"),
                JsonUtility.GetUUID(json, "SkuId", true),
                JsonUtility.GetUUID(json, "TypeId", false),
                JsonUtility.GetUUID(json, "PromoActionId", true),
                JsonUtility.GetUUID(json, "SkuPackageUnitId", true),
                JsonUtility.GetSfaDecimal(json, "Amount", false),
                JsonUtility.GetSfaDecimal(json, "AmountOfBasicUnits", false),
                JsonUtility.GetSfaDecimal(json, "AmountOfMinUnits", false),
                JsonUtility.GetSfaDecimal(json, "BasePrice", false),
                JsonUtility.GetSfaDecimal(json, "BasePricePerBasicUnit", false),
                JsonUtility.GetSfaDecimal(json, "BasePricePerUnit", false),
                JsonUtility.GetSfaDecimal(json, "DiscountRate", false),
                JsonUtility.GetSfaDecimal(json, "PricePerBasicUnit", false),
                JsonUtility.GetSfaDecimal(json, "PricePerUnit", false),
                JsonUtility.GetSfaDecimal(json, "StandardDiscountRate", false),
                JsonUtility.GetSfaDecimal(json, "TotalPriceWithoutVat", false),
                JsonUtility.GetSfaDecimal(json, "TotalPriceWithVat", false),
                JsonUtility.GetSfaDecimal(json, "TotalVat", false),
                JsonUtility.GetSfaDecimal(json, "VatRate", false),
                JsonUtility.GetEnum(json, "State", false, EntityState.class)
        );
    }

    /**
     * Overwrites all persisted values at once, e.g. from server data. Unlike the setters it makes
     * no requestUpload call, and the package, multiplier and hierarchy caches keep whatever they
     * held.
     */
    public void updateProperties(

            String code,
            int position,
            String skuName,
            UUID skuId,
            UUID typeId,
            UUID promoActionId,
            UUID skuPackageUnitId,
            SfaDecimal amount,
            SfaDecimal amountOfBasicUnits,
            SfaDecimal amountOfMinUnits,
            SfaDecimal basePrice,
            SfaDecimal basePricePerBasicUnit,
            SfaDecimal basePricePerUnit,
            SfaDecimal discountRate,
            SfaDecimal pricePerBasicUnit,
            SfaDecimal pricePerUnit,
            SfaDecimal standardDiscountRate,
            SfaDecimal totalPriceWithoutVat,
            SfaDecimal totalPriceWithVat,
            SfaDecimal totalVat,
            SfaDecimal vatRate,
            EntityState state
    )
    {
        _code = code;
        _position = position;
        _skuName = skuName;
        _skuId = skuId;
        _typeId = typeId;
        _promoActionId = promoActionId;
        _skuPackageUnitId = skuPackageUnitId;
        _amount = amount;
        _amountOfBasicUnits = amountOfBasicUnits;
        _amountOfMinUnits = amountOfMinUnits;
        _basePrice = basePrice;
        _basePricePerBasicUnit = basePricePerBasicUnit;
        _basePricePerUnit = basePricePerUnit;
        _discountRate = discountRate;
        _pricePerBasicUnit = pricePerBasicUnit;
        _pricePerUnit = pricePerUnit;
        _standardDiscountRate = standardDiscountRate;
        _totalPriceWithoutVat = totalPriceWithoutVat;
        _totalPriceWithVat = totalPriceWithVat;
        _totalVat = totalVat;
        _vatRate = vatRate;
        _state = state;
    }

    /**
     * Only clears the change mark through setNotChanged; no field values are touched.
     */
    @Override
    public void finishUpload()
    {
        setNotChanged();
    }

    // cache pro package
    private UUID _packageId = null;
    private boolean _packageLoaded = false;

    /**
     * Resolves the package id once from the SKU id and the item unit and caches it, null results
     * included; changeAmount may also set this cache directly. Each call still loads the
     * SkuPackage through the DAO by that id.
     */
    public SkuPackage getPackage()
    {
        if (!_packageLoaded)
        {
            _packageId = SfaCommonUtils.getPackageIdFor(getSkuId(), getUnitId());
            _packageLoaded = true;
        }

        return getDao(SkuPackage.class).load(_packageId);
    }

    /**
     * Passes the old and new state to requestUpload before assigning; changeAmount instead writes
     * _state directly and calls requestUpload without arguments.
     */
    public void setState(EntityState value)
    {
        requestUpload(_state, value);
        _state = value;
    }

    public void setPosition(int value)
    {
        Integer oldValue = _position;
        _position = value;
        requestUpload(oldValue, value);
    }

    /**
     * Discount per basic unit times the basic-unit count, e.g. a base of 12 against a price of 9
     * over 10 basic units gives 3 × 10 = 30.
     */
    public SfaDecimal getBasePriceDiscount()
    {
        return calcDiscountPricePerBasicUnit().multiply(_amountOfBasicUnits);
    }

    public SfaDecimal calcDiscountPricePerBasicUnit()
    {
        return _basePricePerBasicUnit.subtract(_pricePerBasicUnit);
    }

    public SfaDecimal calcCustomDiscountRate()
    {
        return _discountRate;

    }

    /**
     * Stores the rate, then sets the price per basic unit to base × (1 − rate/100), rounded to
     * price digits, e.g. base 200 at rate 15 gives 170. Totals are not rebuilt here; recalcPrices
     * does that.
     */
    public void setCustomDiscountRate(SfaDecimal value)
    {
        setDiscountRate(value);
        SfaDecimal newPricePerBasicUnit = calcDeductDiscountFromValue(_basePricePerBasicUnit).setScale(SettingBase.getRoundingDigits_Price());
        setPricePerBasicUnit(newPricePerBasicUnit);
    }

    /**
     * A null rate is stored as zero, so calcDeductDiscountFromValue never sees a null rate set
     * through this method.
     */
    public void setDiscountRate(SfaDecimal value)
    {
        if (value == null)
            value = SfaDecimal.ZERO;

        requestUpload(_discountRate, value);
        _discountRate = value;
    }

    /**
     * Returns value × (1 − rate/100) without rounding; a rate of 100 gives zero, and a negative
     * rate raises the value.
     */
    private SfaDecimal calcDeductDiscountFromValue(SfaDecimal value)
    {
        SfaDecimal multiplicator = new SfaDecimal(1).subtract(_discountRate.divide(100));
        SfaDecimal result = multiplicator.multiply(value);
        return result;
    }

    public void setPricePerBasicUnit(SfaDecimal value)
    {
        SfaDecimal oldValue = _pricePerBasicUnit;
        _pricePerBasicUnit = value;
        requestUpload(oldValue, value);
    }

    /**
     * Inverse of setCustomDiscountRate: it stores the given price and derives the discount rate
     * from it. A null price is treated as zero.
     */
    public void setCustomPricePerBasicUnit(SfaDecimal value)
    {
        if (value == null)
            value = SfaDecimal.ZERO;

        setPricePerBasicUnit(value);

        if (value.equals(SfaDecimal.ZERO))
        {
            // A free item is expressed as a 100 percent discount, which also avoids dividing by
            // the base price.
            setDiscountRate(new SfaDecimal(100));
        }
        else
        {
            SfaDecimal basePricePerBasicUnit = getBasePricePerBasicUnit();

            // When this throws, the price has already been stored by setPricePerBasicUnit, while
            // the discount rate keeps its previous value.
            if (basePricePerBasicUnit.equals(SfaDecimal.ZERO)) throw new IllegalArgumentException("Can't get percentage -> BasePrice is 0");

            // Example: a price of 170 against a base of 200 gives 1 − 0.85 = 0.15, so a rate of
            // 15, rounded to discount digits.
            SfaDecimal multiplicatorLeft = new SfaDecimal(1).subtract(value.divide(getBasePricePerBasicUnit()));
            SfaDecimal discount = multiplicatorLeft.multiply(100);

            setDiscountRate(discount.setScale(Setting.getRoundingDigits_Discount()));
        }
        requestUpload();
    }

    /**
     * Rebuilds every derived price from the base price per basic unit, the discount rate, the
     * amount, the VAT rate and the unit's basic-unit count; it reads _discountRate, not
     * _pricePerBasicUnit. Example with two digits: base 10, rate 20 and 6 basic units per unit
     * give 8 per basic unit, 48 per unit and a base of 60 per unit; an amount of 2 then gives a
     * base price of 120, 96.00 without VAT, 116.16 at VAT 21 and 20.16 of VAT.
     */
    public void recalcPrices()
    {
        // Rounding happens per basic unit before scaling to the item unit, so any rounding error
        // is multiplied by the unit's piece count.
        SfaDecimal discountPricePerBasicUnit = calcDeductDiscountFromValue(_basePricePerBasicUnit).setScale(Setting.getRoundingDigits_Price());
        _basePricePerUnit = calcBasePricePerUnit();
        _pricePerUnit = discountPricePerBasicUnit.multiply(calcBasicUnitPieces());

        // The base price uses the undiscounted per-unit price while the totals use the discounted
        // one, so their difference is the line's discount before VAT.
        _basePrice = calcBasePrice(_basePricePerUnit, _amount);
        _totalPriceWithoutVat = _pricePerUnit.multiply(_amount).setScale(Setting.getRoundingDigits_Price());
        _totalPriceWithVat = calcPriceWithVat(_totalPriceWithoutVat, _vatRate).setScale(Setting.getRoundingDigits_Price());
        _totalVat = _totalPriceWithVat.subtract(_totalPriceWithoutVat);

        requestUpload();
    }

    /**
     * Price of one item unit before discount: the base price per basic unit times the number of
     * basic units that unit holds.
     */
    private SfaDecimal calcBasePricePerUnit()
    {
        return _basePricePerBasicUnit.multiply(calcBasicUnitPieces());
    }

    /**
     * A missing multiplier becomes zero, so an item whose package cannot be resolved gets zero
     * unit prices and a zero basic-unit amount instead of an exception.
     */
    private SfaDecimal calcBasicUnitPieces()
    {
        SfaDecimal packageBasicUnitPieces = getPackageBasicUnitPieces();

        if (packageBasicUnitPieces == null) return SfaDecimal.ZERO;

        return packageBasicUnitPieces;
    }

    /**
     * Finds how many basic units one item unit holds. It tries the SKU's basic unit itself (1),
     * then the package's own piece count, then the count of sub-units between the item unit and
     * the basic unit, and caches the outcome.
     */
    private SfaDecimal getPackageBasicUnitPieces()
    {
        if (_basicUnitMultiplicatorLoaded)
        {
            return _basicUnitMultiplicator;
        }

        _basicUnitMultiplicator = null;

        // The flag is set before the lookups, so a null result is cached too and not retried until
        // resetOptimizationPackages runs.
        _basicUnitMultiplicatorLoaded = true;

        // je jednotka polozky zakladni jednotkou sku?
        if (EqualUtils.areEqual(getSku().getBasicUnitUid(), getUnitId()))
        {
            _basicUnitMultiplicator = SfaDecimal.ONE;
            return _basicUnitMultiplicator;
        }

        // When no package is found, the multiplier stays null and calcBasicUnitPieces turns it
        // into zero.
        SkuPackage skuPackage = getPackage();

        if (skuPackage != null)
        {
            _basicUnitMultiplicator = SfaCommonUtils.getPackageBasicUnitPieces(skuPackage);
            if (_basicUnitMultiplicator != null)
                return _basicUnitMultiplicator;

            // fall back to the count of sub units between the item unit and the basic unit
            _basicUnitMultiplicator = SfaCommonUtils.getSubUnitsCount(getUnitId(), getSku().getBasicUnitUid(), getSkuId());
        }

        return _basicUnitMultiplicator;
    }

    /**
     * Unit used for the package and multiplier lookups; by default the item's package unit.
     */
    protected UUID getUnitId()
    {
        return getSkuPackageUnitId();
    }

    private SfaDecimal calcBasePrice(SfaDecimal value, SfaDecimal amount)
    {
        return value.multiply(amount);
    }

    /**
     * Example: 100 at VAT 21 gives 100 × 121 / 100 = 121. The result is rounded to price digits
     * here, and callers round it again with the same digits.
     */
    private SfaDecimal calcPriceWithVat(SfaDecimal value, SfaDecimal vatRate)
    {
        SfaDecimal multiplicator = vatRate.add(100);
        return value.multiply(multiplicator).divide(100).setScale(Setting.getRoundingDigits_Price());
    }

    /**
     * With forceReposition true the item always moves; with false it moves only when no
     * negative-amount deactivation asked to keep its place.
     */
    public void setPositionToEnd(boolean forceReposition)
    {
        if (forceReposition || !_preventToRepositionItemByReactivating)
        {
            setPosition(getLastPositionInOrder() + 1);
        }
    }

    /**
     * Highest position among tblSaleItem rows whose sale_id equals getParentId(), or 0 when there
     * is none, so the first item placed at the end gets position 1. MAX over no rows returns one
     * row holding NULL, which the code maps to 0.
     */
    private int getLastPositionInOrder()
    {
        try
        {
            String defaultFilter = "    WHERE s.sale_id = '" + getParentId() + "' ";

            SQLiteDatabase db = DbAdapter.getInstance().getDb().getReadableDatabase();
            String maxPositionQuery = "    SELECT MAX(s." + Fields.POSITION + ") " +
                    "    FROM tblSaleItem s " + defaultFilter;

            Cursor cursor = db.rawQuery(maxPositionQuery, new String[]{});

            try
            {
                if (cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    Integer position = CursorUtils.getInteger(cursor, 0, true);

                    return position != null ? position : 0;
                }
                return 0;
            }
            finally
            {
                cursor.close();
            }
        }
        catch (SfaException e)
        {
            // A database access failure is logged, then rethrown as Android's unchecked
            // SQLException, so setPositionToEnd and changeAmount declare no checked exception.
            LogMessage.logException(e);
            throw new android.database.SQLException(e.getMessage());
        }
    }

    // zmeni mnozstvi a prepocita pocty zakladnich a minimalnich jednotek a ceny
    public void changeAmount(SfaDecimal value, SkuPackage skuPackage, boolean preventToRepositionItemOnReActivate)
    {
        // amount is negative

        // to zero
        if (value.lessThan(SfaDecimal.ZERO))
        {
            // A negative amount deactivates the item and stores zero, and the caller's flag
            // decides whether a later reactivation keeps the position. _state is written directly,
            // bypassing setState.
            _state = EntityState.Inactive;
            value = SfaDecimal.ZERO;
            _preventToRepositionItemByReactivating = preventToRepositionItemOnReActivate;
        }
        else if (_state != EntityState.Active)
        {
            // A non-active item given zero or more is reactivated and moved to the end unless the
            // stored flag says otherwise. setPositionToEnd reads that flag before the next line
            // clears it, so these steps must stay in this order.
            _state = EntityState.Active;
            setPositionToEnd(false);
            _preventToRepositionItemByReactivating = false;
        }

        _amount = value;
        if (skuPackage != null)
        {
            // With a null package the unit id is kept, and the multiplier is computed for the
            // existing unit.
            _skuPackageUnitId = skuPackage.getUnitUid();
        }

        UUID packageId = EntityUtils.getNullableId(skuPackage);

        // A different package invalidates the cached package id and basic-unit multiplier, so
        // calcBasicUnitPieces below reloads them for the new unit.
        if (!EqualUtils.areEqual(_packageId, packageId))
        {
            //zresetujme cache
            resetOptimizationPackages();
        }

        // Assigned after the reset, which nulls it. With a null package the loaded flag is left as
        // it was, so a later getPackage may look the package up again from the SKU and the unit.
        _packageId = packageId;

        if (skuPackage != null)
            _packageLoaded = true;

        SkuPackageHierarchy skuPackageHierarchy = getSkuPackageHierarchy();

        // Example: 2 cartons of 6 basic units give 12 basic units; the minimum-unit count comes
        // from the SKU's package hierarchy for the chosen package.
        _amountOfBasicUnits = value.multiply(calcBasicUnitPieces());
        _amountOfMinUnits = value.multiply(skuPackageHierarchy.getMinUnitCountOf(skuPackage));

        //Spocitame ceny
        recalcPrices();

        requestUpload();
    }

    // zresetuje cache baliciho postupu a nasobitele zakladni jednotky, aby se znovu nacetly
    private void resetOptimizationPackages()
    {
        _packageId = null;
        _packageLoaded = false;
        _basicUnitMultiplicator = null;
        _basicUnitMultiplicatorLoaded = false;
    }

    private SkuPackageHierarchy _skuPackageHierarchy = null;

    /**
     * Built once per instance from the SKU and never reset, so it keeps describing the SKU loaded
     * on first use even if updateProperties later changes the SKU id.
     */
    private SkuPackageHierarchy getSkuPackageHierarchy()
    {
        if (_skuPackageHierarchy == null)
        {
            _skuPackageHierarchy = SkuPackageHierarchy.createFor(getSku());
        }
        return _skuPackageHierarchy;
    }

    /**
     * Parent document id that getLastPositionInOrder uses to pick sibling items.
     */
    protected abstract UUID getParentId();

    /**
     * Changes only the unit id; the cached package and multiplier are not reset here, unlike in
     * changeAmount.
     */
    public void setUnitId(UUID unitId)
    {
        UUID oldUnitId = _skuPackageUnitId;
        _skuPackageUnitId = unitId;

        requestUpload(oldUnitId, unitId);
    }

    /**
     * Only stores the value and reports it; call recalcPrices afterwards so the per-unit prices
     * and totals follow.
     */
    public void setBasePricePerBasicUnit(SfaDecimal value)
    {
        SfaDecimal oldValue = _basePricePerBasicUnit;
        _basePricePerBasicUnit = value;
        requestUpload(oldValue, value);
    }

    /**
     * Stored and reported only; no price calculation in this class reads the standard discount
     * rate.
     */
    public void setStandardDiscountRate(SfaDecimal value)
    {
        SfaDecimal oldValue = _standardDiscountRate;
        _standardDiscountRate = value;
        requestUpload(oldValue, value);
    }

    /*
    * ------------
    * Json
    * ------------
    * */


    public static class Json extends SfaEntity.Json
    {
        /**
         * Snapshot of the item's persisted values, taken through the getters at construction;
         * reassigning the item's fields later does not change it.
         */
        public final String
                code,
                skuName;

        public final int
                position;

        public final UUID
                skuId,
                typeId,
                promoActionId,
                skuPackageUnitId;

        public final SfaDecimal
                amount,
                amountOfBasicUnits,
                amountOfMinUnits,
                basePrice,
                basePricePerBasicUnit,
                basePricePerUnit,
                discountRate,
                pricePerBasicUnit,
                pricePerUnit,
                standardDiscountRate,
                totalPriceWithoutVat,
                totalPriceWithVat,
                totalVat,
                vatRate;

        public final EntityState
                state;

        /**
         * Copies the same 22 values that updateProperties accepts, in the same order.
         */
        public Json(FinancialDocumentItemBase item)
        {
            super(item);

            code = item.getCode();
            position = item.getPosition();
            skuName = item.getSkuName();
            skuId = item.getSkuId();
            typeId = item.getTypeId();
            promoActionId = item.getPromoActionId();
            skuPackageUnitId = item.getSkuPackageUnitId();
            amount = item.getAmount();
            amountOfBasicUnits = item.getAmountOfBasicUnits();
            amountOfMinUnits = item.getAmountOfMinUnits();
            basePrice = item.getBasePrice();
            basePricePerBasicUnit = item.getBasePricePerBasicUnit();
            basePricePerUnit = item.getBasePricePerUnit();
            discountRate = item.getDiscountRate();
            pricePerBasicUnit = item.getPricePerBasicUnit();
            pricePerUnit = item.getPricePerUnit();
            standardDiscountRate = item.getStandardDiscountRate();
            totalPriceWithoutVat = item.getTotalPriceWithoutVat();
            totalPriceWithVat = item.getTotalPriceWithVat();
            totalVat = item.getTotalVat();
            vatRate = item.getVatRate();
            state = item.getState();
        }
    }
}
