/*
 * Persistent base for a sales document: it stores header data and VAT-split money totals for a
 * collection of line items of type T, maps them to database columns through ORMLite, and exposes
 * them to the UI through label-and-formatter descriptors. The main constructor checks the user's
 * working day (and may start it), fills seller, customer and VAT rates from the current user and
 * settings, and draws a per-cash-register sequence number for the document number. The other two
 * constructors run it first and then overwrite the totals, either by copying a parent document
 * (negated for a return) or by setting a single price. Subclasses supply the items through
 * getItemsInternal; they are loaded once and cached. updateByItems recomputes the totals from the
 * active items and flags the document for upload, and updateItemPosition reorders and renumbers
 * the items. Server data enters through updateFromJson, which writes every column via
 * updateProperties, and the Json class snapshots the same values.
 */
package cz.solmetro.sfa.entities.base;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.collections.CollectionQuery;
import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.common.collection.IterableAsList;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IJsonProvider;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SequenceGenerator;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.formatters.PersonNameFormatter;
import cz.solmetro.amber.formatters.SfaDecimalPriceFormatter;
import cz.solmetro.amber.properties.DateProperty;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.IntegerProperty;
import cz.solmetro.amber.properties.SfaDecimalProperty;
import cz.solmetro.amber.properties.StringProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.AreasForCurrentUser;
import cz.solmetro.sfa.entities.CashRegister;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.FinancialDocument;
import cz.solmetro.sfa.entities.FinancialDocumentItem;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.UserDayInfo;
import cz.solmetro.sfa.ui.formatters.CustomerFormatter;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generic over the item type so that getItems, getActiveItems and the position sort work on the
 * concrete item class a subclass returns from getItemsInternal.
 */
public abstract class FinancialDocumentBase<T extends FinancialDocumentItem> extends UploadableEntity implements IJsonProvider {
    private static final long serialVersionUID = 1L;

    public static class Fields extends UploadableEntity.Fields {
        public static final String CREATE_DATETIME = "create_datetime";
        public static final String DESCRIPTION = "description";
        public static final String DOCUMENT_NUMBER = "document_number";
        public static final String CASH_REGISTER_ID = "cash_register_id";
        public static final String SELLER_ID = "seller_id";
        public static final String CUSTOMER_ID = "customer_id";
        public static final String USER_DAY_INFO_ID = "user_day_info_id";
        public static final String EXPORT_TO_EXTERNAL_SYSTEM_PROCESSED_DATE = "export_to_external_system_processed_date";
        public static final String TOTAL_PRICE_WITHOUT_VAT = "total_price_without_vat";
        public static final String TOTAL_PRICE_WITH_VAT = "total_price_with_vat";
        public static final String TOTAL_TAX_BASE_VAT_BASIC = "total_tax_base_vat_basic";
        public static final String TOTAL_TAX_BASE_VAT_REDUCED1 = "total_tax_base_vat_reduced1";
        public static final String TOTAL_TAX_BASE_VAT_REDUCED2 = "total_tax_base_vat_reduced2";
        public static final String TOTAL_TAX_BASE_VAT_ZERO = "total_tax_base_vat_zero";
        public static final String TOTAL_VAT_BASIC = "total_vat_basic";
        public static final String TOTAL_VAT_REDUCED1 = "total_vat_reduced1";
        public static final String TOTAL_VAT_REDUCED2 = "total_vat_reduced2";
        public static final String VAT_RATE_BASIC = "vat_rate_basic";
        public static final String VAT_RATE_REDUCED1 = "vat_rate_reduced1";
        public static final String VAT_RATE_REDUCED2 = "vat_rate_reduced2";
        public static final String AMOUNT_OF_BASIC_UNITS = "amount_of_basic_units";
        public static final String BASE_PRICE = "base_price";
        public static final String TOTAL_UNIQUE_SKU = "total_unique_sku";
        public static final String TOTAL_DISCOUNT_RATE = "total_discount_rate";
        public static final String TOTAL_DISCOUNT_ABSOLUTE = "total_discount_absolute";
        public static final String AREA_ID = "area_id";
        public static final String TOTAL_PRICE_WITH_VAT_VAT_BASIC = "total_price_with_vat_vat_basic";
        public static final String TOTAL_PRICE_WITH_VAT_VAT_REDUCED1 = "total_price_with_vat_vat_reduced1";
        public static final String TOTAL_PRICE_WITH_VAT_VAT_REDUCED2 = "total_price_with_vat_vat_reduced2";
        public static final String TOTAL_PRICE_WITH_VAT_VAT_ZERO = "total_price_with_vat_vat_zero";
    }

    /**
     * UI descriptors, each pairing a string resource label with an optional formatter; they carry
     * no per-document value and are shared by every instance.
     */
    public static class Properties {
        public static final DateProperty CREATE_DATETIME = new DateProperty(R.string.created_date);
        public static final StringProperty DESCRIPTION = new StringProperty(R.string.comment);
        public static final StringProperty DOCUMENT_NUMBER = new StringProperty(R.string.document_number, 50);
        public static final StringProperty DOCUMENT_NUMBER_INVOICE_PRINT = new StringProperty(R.string.document_number_invoice_print, 50);
        public static final EntityObjectProperty<CashRegister> CASH_REGISTER = new EntityObjectProperty<CashRegister>(R.string.cash_register, new DefaultNameFormatter());
        public static final EntityObjectProperty<User> SELLER = new EntityObjectProperty<User>(R.string.seller, new PersonNameFormatter());
        public static final EntityObjectProperty<User> CREATED_BY = new EntityObjectProperty<User>(R.string.created_by, new PersonNameFormatter());
        public static final EntityObjectProperty<Customer> CUSTOMER = new EntityObjectProperty<Customer>(R.string.customer, new CustomerFormatter());
        public static final EntityObjectProperty<UserDayInfo> USER_DAY_INFO = new EntityObjectProperty<UserDayInfo>(R.string.user_day_info, new DefaultNameFormatter());
        public static final SfaDecimalProperty TOTAL_PRICE_WITHOUT_VAT = new SfaDecimalProperty(R.string.total_price_without_vat, new SfaDecimalPriceFormatter());
        /**
         * Same value as TOTAL_PRICE_WITHOUT_VAT, but the anonymous formatter appends a space and
         * the localized without-VAT abbreviation to the formatted price.
         */
        public static final SfaDecimalProperty TOTAL_PRICE_WITHOUT_VAT_WITH_DESC = new SfaDecimalProperty(R.string.total_price_without_vat, new SfaDecimalPriceFormatter() {
            @Override
            public String getString(Context context, SfaDecimal value) {
                return super.getString(context, value) + " " + context.getString(R.string.without_vat_abbrev);
            }
        });
        public static final SfaDecimalProperty TOTAL_PRICE_WITH_VAT = new SfaDecimalProperty(R.string.total_price_with_vat, new SfaDecimalPriceFormatter());
        public static final SfaDecimalProperty TOTAL_TAX_BASE_VAT_BASIC = new SfaDecimalProperty(R.string.total_tax_base_vat_basic, new SfaDecimalPriceFormatter());
        public static final SfaDecimalProperty TOTAL_TAX_BASE_VAT_REDUCED1 = new SfaDecimalProperty(R.string.total_tax_base_vat_reduced1, new SfaDecimalPriceFormatter());
        public static final SfaDecimalProperty TOTAL_TAX_BASE_VAT_REDUCED2 = new SfaDecimalProperty(R.string.total_tax_base_vat_reduced2, new SfaDecimalPriceFormatter());
        public static final SfaDecimalProperty TOTAL_TAX_BASE_VAT_ZERO = new SfaDecimalProperty(R.string.total_tax_base_vat_zero, new SfaDecimalPriceFormatter());
        public static final SfaDecimalProperty TOTAL_VAT_BASIC = new SfaDecimalProperty(R.string.total_vat_basic, new SfaDecimalPriceFormatter());
        public static final SfaDecimalProperty TOTAL_VAT_REDUCED1 = new SfaDecimalProperty(R.string.total_vat_reduced1, new SfaDecimalPriceFormatter());
        public static final SfaDecimalProperty TOTAL_VAT_REDUCED2 = new SfaDecimalProperty(R.string.total_vat_reduced2, new SfaDecimalPriceFormatter());
        public static final SfaDecimalProperty VAT_RATE_BASIC = new SfaDecimalProperty(R.string.vat_rate_basic);
        public static final SfaDecimalProperty VAT_RATE_REDUCED1 = new SfaDecimalProperty(R.string.vat_rate_reduced1);
        public static final SfaDecimalProperty VAT_RATE_REDUCED2 = new SfaDecimalProperty(R.string.vat_rate_reduced2);
        public static final IntegerProperty AMOUNT_OF_BASIC_UNITS = new IntegerProperty(R.string.amount_of_basic_units);
        public static final SfaDecimalProperty BASE_PRICE = new SfaDecimalProperty(R.string.base_price);
        public static final IntegerProperty TOTAL_UNIQUE_SKU = new IntegerProperty(R.string.total_unique_sku);
        public static final SfaDecimalProperty TOTAL_DISCOUNT_RATE = new SfaDecimalProperty(R.string.total_discount_rate);
        public static final SfaDecimalProperty TOTAL_DISCOUNT_ABSOLUTE = new SfaDecimalProperty(R.string.total_discount_absolute, new SfaDecimalPriceFormatter());
        public static final EntityObjectProperty<OrgUnit> AREA = new EntityObjectProperty<OrgUnit>(R.string.area, new DefaultNameFormatter());
        public static final SfaDecimalProperty TOTAL_PRICE_WITH_VAT_VAT_BASIC = new SfaDecimalProperty(R.string._none_);
        public static final SfaDecimalProperty TOTAL_PRICE_WITH_VAT_VAT_REDUCED1 = new SfaDecimalProperty(R.string._none_);
        public static final SfaDecimalProperty TOTAL_PRICE_WITH_VAT_VAT_REDUCED2 = new SfaDecimalProperty(R.string._none_);
        public static final SfaDecimalProperty TOTAL_PRICE_WITH_VAT_VAT_ZERO = new SfaDecimalProperty(R.string._none_);
    }

    /**
     * Money columns are stored through SfaDecimalType and declared canBeNull = false, so every
     * constructor path and updateProperties must leave them non-null before a save.
     */
    @DatabaseField(columnName = Fields.TOTAL_PRICE_WITHOUT_VAT, canBeNull = false, persisterClass = SfaDecimalType.class)
    private SfaDecimal _totalPriceWithoutVat;

    @DatabaseField(columnName = Fields.TOTAL_PRICE_WITH_VAT, canBeNull = false, persisterClass = SfaDecimalType.class)
    private SfaDecimal _totalPriceWithVat;

    @DatabaseField(columnName = Fields.BASE_PRICE, canBeNull = false, persisterClass = SfaDecimalType.class)
    private SfaDecimal _basePrice;

    /**
     * Set from the working day that the main constructor checks, or from JSON; nullable because
     * getNullableId may yield null.
     */
    @DatabaseField(columnName = Fields.USER_DAY_INFO_ID, canBeNull = true)
    private UUID _userDayInfoId;

    @DatabaseField(columnName = Fields.CREATE_DATETIME, canBeNull = false)
    private Date _createDatetime;

    @DatabaseField(columnName = Fields.DESCRIPTION, canBeNull = false)
    private String _description;

    @DatabaseField(columnName = Fields.CASH_REGISTER_ID, canBeNull = true)
    private UUID _cashRegisterId;

    @DatabaseField(columnName = Fields.AREA_ID, canBeNull = true)
    private UUID _areaId;

    @DatabaseField(columnName = Fields.SELLER_ID, canBeNull = true)
    private UUID _sellerId;

    @DatabaseField(columnName = Fields.CUSTOMER_ID, canBeNull = true)
    private UUID _customerId;

    /**
     * Rates copied onto the document at creation; updateByItems compares each item's rate against
     * these three to pick the bucket an item's amounts go into.
     */
    @DatabaseField(columnName = Fields.VAT_RATE_BASIC, canBeNull = false, persisterClass = SfaDecimalType.class)
    private SfaDecimal _vatRateBasic;

    @DatabaseField(columnName = Fields.VAT_RATE_REDUCED1, canBeNull = false, persisterClass = SfaDecimalType.class)
    private SfaDecimal _vatRateReduced1;

    @DatabaseField(columnName = Fields.VAT_RATE_REDUCED2, canBeNull = false, persisterClass = SfaDecimalType.class)
    private SfaDecimal _vatRateReduced2;

    /**
     * Built as prefix + cash register code + zero-padded sequence number in the main constructor,
     * or taken as-is from JSON.
     */
    @DatabaseField(columnName = Fields.DOCUMENT_NUMBER, canBeNull = false)
    private String _documentNumber;

    /**
     * Per-rate tax bases and VAT amounts filled by updateByItems or negated copies from a parent;
     * the zero bucket has a tax base but no VAT column.
     */
    @DatabaseField(columnName = Fields.TOTAL_TAX_BASE_VAT_BASIC, canBeNull = false, persisterClass = SfaDecimalType.class)
    private SfaDecimal _totalTaxBaseVatBasic;

    @DatabaseField(columnName = Fields.TOTAL_TAX_BASE_VAT_REDUCED1, canBeNull = false, persisterClass = SfaDecimalType.class)
    private SfaDecimal _totalTaxBaseVatReduced1;

    @DatabaseField(columnName = Fields.TOTAL_TAX_BASE_VAT_REDUCED2, canBeNull = false, persisterClass = SfaDecimalType.class)
    private SfaDecimal _totalTaxBaseVatReduced2;

    @DatabaseField(columnName = Fields.TOTAL_TAX_BASE_VAT_ZERO, canBeNull = false, persisterClass = SfaDecimalType.class)
    private SfaDecimal _totalTaxBaseVatZero;

    @DatabaseField(columnName = Fields.TOTAL_VAT_BASIC, canBeNull = false, persisterClass = SfaDecimalType.class)
    private SfaDecimal _totalVatBasic;

    @DatabaseField(columnName = Fields.TOTAL_VAT_REDUCED1, canBeNull = false, persisterClass = SfaDecimalType.class)
    private SfaDecimal _totalVatReduced1;

    @DatabaseField(columnName = Fields.TOTAL_VAT_REDUCED2, canBeNull = false, persisterClass = SfaDecimalType.class)
    private SfaDecimal _totalVatReduced2;

    /**
     * Persisted as a decimal through SfaDecimalType even though its UI descriptor is an
     * IntegerProperty.
     */
    @DatabaseField(columnName = Fields.AMOUNT_OF_BASIC_UNITS, canBeNull = false, persisterClass = SfaDecimalType.class)
    private SfaDecimal _amountOfBasicUnits;

    /**
     * Derived values: updateByItems sets the absolute discount to base price minus price without
     * VAT, and the rate to that difference as a percentage of the base price.
     */
    @DatabaseField(columnName = Fields.TOTAL_DISCOUNT_RATE, canBeNull = false, persisterClass = SfaDecimalType.class)
    private SfaDecimal _totalDiscountRate;

    @DatabaseField(columnName = Fields.TOTAL_DISCOUNT_ABSOLUTE, canBeNull = false, persisterClass = SfaDecimalType.class)
    private SfaDecimal _totalDiscountAbsolute;

    /**
     * Per-rate gross totals; updateByItems sets each one to its tax base plus its VAT, and the
     * zero bucket to its tax base alone.
     */
    @DatabaseField(columnName = Fields.TOTAL_PRICE_WITH_VAT_VAT_BASIC, canBeNull = false, persisterClass = SfaDecimalType.class)
    private SfaDecimal _totalPriceWithVatVatBasic;

    @DatabaseField(columnName = Fields.TOTAL_PRICE_WITH_VAT_VAT_REDUCED1, canBeNull = false, persisterClass = SfaDecimalType.class)
    private SfaDecimal _totalPriceWithVatVatReduced1;

    @DatabaseField(columnName = Fields.TOTAL_PRICE_WITH_VAT_VAT_REDUCED2, canBeNull = false, persisterClass = SfaDecimalType.class)
    private SfaDecimal _totalPriceWithVatVatReduced2;

    @DatabaseField(columnName = Fields.TOTAL_PRICE_WITH_VAT_VAT_ZERO, canBeNull = false, persisterClass = SfaDecimalType.class)
    private SfaDecimal _totalPriceWithVatVatZero;

    /**
     * Count of distinct SKU ids among active items, not the item count.
     */
    @DatabaseField(columnName = Fields.TOTAL_UNIQUE_SKU, canBeNull = false)
    private int _totalUniqueSku;

    /**
     * Only written through updateProperties, that is from JSON; none of the constructors set it
     * and it is not part of the Json snapshot.
     */
    @DatabaseField(columnName = Fields.EXPORT_TO_EXTERNAL_SYSTEM_PROCESSED_DATE, canBeNull = true)
    private Date _exportToExternalSystemProcessedDate;

    /**
     * Lazy cache filled on the first getItems call; not a database column, so the items are
     * persisted separately by saveRelations.
     */
    private EntityCollection<T> _items;

    /**
     * No-argument constructor for the ORM to create instances before filling the annotated fields
     * from a row; it sets nothing itself.
     */
    protected FinancialDocumentBase() {

    }

    /**
     * Throws if the working day has ended, or if it has not started and settings require an
     * explicit start action. Otherwise it fills the header, consumes one number from the
     * register's sequence and sets every total to zero, so the new document is valid to save
     * before any items exist.
     */
    public FinancialDocumentBase(CashRegister cashRegister, UUID areaId, Customer customer, SequenceGenerator sequenceGenerator, String documentNumberPrefix, CashRegisterBase.INewNumberListener newNumberListener) throws Exception {
        // Prefers the day still waiting to be ended, if getDayForEnd returns one, over today's
        // record; falls back to today when it returns null.
        UserDayInfoProxy endDay = UserDayInfoProxy.getTodayInfo().getDayForEnd();
        if (endDay == null) {
            endDay = UserDayInfoProxy.getTodayInfo();
        }
        // Ended is checked first, so a day that has both started and ended is rejected rather than
        // reused.
        if (endDay.hasEnded()) {
            throw new Exception("Day is finished");
        } else if (!endDay.hasStarted()) {
            // With the setting on, the day must be started by its own activity action; with it
            // off, creating a document silently starts the day now and persists that start before
            // continuing.
            if (Setting.useStartEndActivityActionToBeginDay()) {
                throw new Exception("Day is not started");
            } else {
                endDay.setBeginTime(new Date());
                endDay.save();
            }
        }

        // Resolves the day record in the current database; getNullableId lets this id stay null,
        // which the nullable column allows.
        _userDayInfoId = getNullableId(endDay.getDayInfo(DbAdapter.getInstance().getCurrent()));
        _createDatetime = new Date();
        _description = "";
        _cashRegisterId = cashRegister.getId();
        _areaId = areaId;
        // The seller is always the user currently logged in, whatever customer or register is
        // passed.
        _sellerId = SfaApp.getInstance().getAmberConfig().getCurrentUser().getId();
        _customerId = getNullableId(customer);

        // Rates come from current settings here; the copy constructor overwrites them with the
        // parent's rates so a return keeps the original document's rates.
        _vatRateBasic = Setting.getVanSellingVatRateBasic();
        _vatRateReduced1 = Setting.getVanSellingVatRateReduced1();
        _vatRateReduced2 = Setting.getVanSellingVatRateReduced2();

        // generate document number
        int number = sequenceGenerator.inc(cashRegister.getId().toString());
        // The sequence is keyed by the register id string, so each register numbers its documents
        // independently; the listener is told the new number before the document number string is
        // built.
        newNumberListener.onNewNumberGenerated(cashRegister, number);
        // %06d pads to at least six digits without truncating. Example: code "K1", number 42 and
        // prefix "P" give "P" + "K1000042" = "PK1000042", while number 1234567 gives "K11234567".
        String documentNumberSufix = cashRegister.getCode() + String.format("%06d", number);
        _documentNumber = documentNumberPrefix + documentNumberSufix;

        // Starts every total at zero so the non-null money columns hold valid values until
        // updateByItems or a later constructor step fills them.
        _totalPriceWithoutVat = SfaDecimal.ZERO;
        _totalPriceWithVat = SfaDecimal.ZERO;
        _totalTaxBaseVatBasic = SfaDecimal.ZERO;
        _totalTaxBaseVatReduced1 = SfaDecimal.ZERO;
        _totalTaxBaseVatReduced2 = SfaDecimal.ZERO;
        _totalTaxBaseVatZero = SfaDecimal.ZERO;
        _totalVatBasic = SfaDecimal.ZERO;
        _totalVatReduced1 = SfaDecimal.ZERO;
        _totalVatReduced2 = SfaDecimal.ZERO;
        _amountOfBasicUnits = SfaDecimal.ZERO;
        _basePrice = SfaDecimal.ZERO;
        _totalDiscountRate = SfaDecimal.ZERO;
        _totalDiscountAbsolute = SfaDecimal.ZERO;
        _totalPriceWithVatVatBasic = SfaDecimal.ZERO;
        _totalPriceWithVatVatReduced1 = SfaDecimal.ZERO;
        _totalPriceWithVatVatReduced2 = SfaDecimal.ZERO;
        _totalPriceWithVatVatZero = SfaDecimal.ZERO;
    }

    /**
     * Runs the main constructor first, so the day check, new document number, current seller and
     * fresh create time all apply. It then copies the parent's rates, totals and description, with
     * amounts multiplied by -1 when returnInvoice is true.
     */
    public FinancialDocumentBase(FinancialDocument<?> parent, boolean returnInvoice, SequenceGenerator sequenceGenerator, String documentNumberPrefix, CashRegisterBase.INewNumberListener newNumberListener) throws Exception {
        // Register, area and customer are taken from the parent, so the new number is drawn from
        // the parent's register sequence.
        this(parent.getCashRegister(), parent.getAreaId(), parent.getCustomer(), sequenceGenerator, documentNumberPrefix, newNumberListener);

        // Example: for a return, a parent total of 121.00 becomes -121.00; otherwise mult is 1 and
        // the values are copied unchanged.
        SfaDecimal mult = new SfaDecimal(returnInvoice ? "-1" : "1");

        _vatRateBasic = parent.getVatRateBasic();
        _vatRateReduced1 = parent.getVatRateReduced1();
        _vatRateReduced2 = parent.getVatRateReduced2();

        _totalPriceWithoutVat = parent.getTotalPriceWithoutVat().multiply(mult);
        _totalPriceWithVat = parent.getTotalPriceWithVat().multiply(mult);
        _totalTaxBaseVatBasic = parent.getTotalTaxBaseVatBasic().multiply(mult);
        _totalTaxBaseVatReduced1 = parent.getTotalTaxBaseVatReduced1().multiply(mult);
        _totalTaxBaseVatReduced2 = parent.getTotalTaxBaseVatReduced2().multiply(mult);
        _totalTaxBaseVatZero = parent.getTotalTaxBaseVatZero().multiply(mult);
        _totalVatBasic = parent.getTotalVatBasic().multiply(mult);
        _totalVatReduced1 = parent.getTotalVatReduced1().multiply(mult);
        _totalVatReduced2 = parent.getTotalVatReduced2().multiply(mult);
        // Same negation as the other amounts, written with an integer SfaDecimal instead of the
        // shared mult value.
        _amountOfBasicUnits = parent.getAmountOfBasicUnits().multiply(returnInvoice ? new SfaDecimal(-1) : SfaDecimal.ONE);
        _basePrice = parent.getBasePrice().multiply(mult);
        // Counts and the percentage rate are copied without sign change; the rate stays positive
        // because negating both its numerator and its denominator leaves the ratio unchanged.
        _totalUniqueSku = parent.getTotalUniqueSku();
        _totalDiscountRate = parent.getTotalDiscountRate();
        _totalDiscountAbsolute = parent.getTotalDiscountAbsolute().multiply(mult);

        _totalPriceWithVatVatBasic = parent.getTotalPriceWithVatVatBasic().multiply(mult);
        _totalPriceWithVatVatReduced1 = parent.getTotalPriceWithVatVatReduced1().multiply(mult);
        _totalPriceWithVatVatReduced2 = parent.getTotalPriceWithVatVatReduced2().multiply(mult);
        _totalPriceWithVatVatZero = parent.getTotalPriceWithVatVatZero().multiply(mult);

        // Overwrites the empty description set by the main constructor.
        _description = parent.getDescription();
    }

    /**
     * Creates a document carrying one amount without items: the customer is null and the area is
     * the first area listed for the current user.
     */
    public FinancialDocumentBase(CashRegister cr, SfaDecimal price, SequenceGenerator sequenceGenerator, String documentNumberPrefix, CashRegisterBase.INewNumberListener newNumberListener) throws Exception {
        // Uses the first element of the areas query, so the result depends on that query's order.
        this(cr, new IterableAsList<OrgUnit>(new AreasForCurrentUser()).get(0).getId(), null, sequenceGenerator, documentNumberPrefix, newNumberListener);

        // Price with and without VAT and the base price all get the same value; the VAT buckets
        // and discount stay zero, so updateByItems would replace these values if it ran later.
        _totalPriceWithoutVat = price;
        _totalPriceWithVat = price;
        _basePrice = price;
    }

    /**
     * Immutable snapshot of the document's values taken from the getters at construction; later
     * changes to the document do not change it. It carries every persisted column except the
     * export-processed date.
     */
    public static class Json extends SfaEntity.Json {
        public final Date createDatetime;
        public final String description;
        public final String documentNumber;
        public final UUID cashRegisterId;
        public final UUID sellerId;
        public final UUID customerId;
        public final UUID userDayInfoId;
        public final SfaDecimal totalPriceWithoutVat;
        public final SfaDecimal totalPriceWithVat;
        public final SfaDecimal totalTaxBaseVatBasic;
        public final SfaDecimal totalTaxBaseVatReduced1;
        public final SfaDecimal totalTaxBaseVatReduced2;
        public final SfaDecimal totalTaxBaseVatZero;
        public final SfaDecimal totalVatBasic;
        public final SfaDecimal totalVatReduced1;
        public final SfaDecimal totalVatReduced2;
        public final SfaDecimal vatRateBasic;
        public final SfaDecimal vatRateReduced1;
        public final SfaDecimal vatRateReduced2;
        public final SfaDecimal amountOfBasicUnits;
        public final SfaDecimal basePrice;
        public final int totalUniqueSku;
        public final SfaDecimal totalDiscountRate;
        public final SfaDecimal totalDiscountAbsolute;
        public final UUID areaId;
        public final SfaDecimal totalPriceWithVatVatBasic;
        public final SfaDecimal totalPriceWithVatVatReduced1;
        public final SfaDecimal totalPriceWithVatVatReduced2;
        public final SfaDecimal totalPriceWithVatVatZero;

        /**
         * Each field is read through the public getter, so a subclass overriding a getter changes
         * what is serialised.
         */
        public Json(FinancialDocumentBase<?> parent) {
            super(parent);

            this.createDatetime = parent.getCreateDatetime();
            this.description = parent.getDescription();
            this.documentNumber = parent.getDocumentNumber();
            this.cashRegisterId = parent.getCashRegisterId();
            this.sellerId = parent.getSellerId();
            this.customerId = parent.getCustomerId();
            this.userDayInfoId = parent.getUserDayInfoId();
            this.totalPriceWithoutVat = parent.getTotalPriceWithoutVat();
            this.totalPriceWithVat = parent.getTotalPriceWithVat();
            this.totalTaxBaseVatBasic = parent.getTotalTaxBaseVatBasic();
            this.totalTaxBaseVatReduced1 = parent.getTotalTaxBaseVatReduced1();
            this.totalTaxBaseVatReduced2 = parent.getTotalTaxBaseVatReduced2();
            this.totalTaxBaseVatZero = parent.getTotalTaxBaseVatZero();
            this.totalVatBasic = parent.getTotalVatBasic();
            this.totalVatReduced1 = parent.getTotalVatReduced1();
            this.totalVatReduced2 = parent.getTotalVatReduced2();
            this.vatRateBasic = parent.getVatRateBasic();
            this.vatRateReduced1 = parent.getVatRateReduced1();
            this.vatRateReduced2 = parent.getVatRateReduced2();
            this.amountOfBasicUnits = parent.getAmountOfBasicUnits();
            this.basePrice = parent.getBasePrice();
            this.totalUniqueSku = parent.getTotalUniqueSku();
            this.totalDiscountRate = parent.getTotalDiscountRate();
            this.totalDiscountAbsolute = parent.getTotalDiscountAbsolute();
            this.areaId = parent.getAreaId();
            this.totalPriceWithVatVatBasic = parent.getTotalPriceWithVatVatBasic();
            this.totalPriceWithVatVatReduced1 = parent.getTotalPriceWithVatVatReduced1();
            this.totalPriceWithVatVatReduced2 = parent.getTotalPriceWithVatVatReduced2();
            this.totalPriceWithVatVatZero = parent.getTotalPriceWithVatVatZero();
        }
    }

    public Date getCreateDatetime() {
        return _createDatetime;
    }

    public String getDescription() {
        return _description;
    }

    public String getDocumentNumber() {
        return _documentNumber;
    }

    public UUID getCashRegisterId() {
        return _cashRegisterId;
    }

    /**
     * Returns null without a DAO call when no register id is stored; the other related-entity
     * getters below pass their id straight to load.
     */
    public CashRegister getCashRegister() {
        return _cashRegisterId == null ? null : getDao(CashRegister.class).load(_cashRegisterId);
    }

    public UUID getSellerId() {
        return _sellerId;
    }

    /**
     * Performs a DAO load on every call rather than keeping a reference; the same holds for
     * getCustomer, getUserDayInfo and getArea.
     */
    public User getSeller() {
        return getDao(User.class).load(_sellerId);
    }

    public UUID getCustomerId() {
        return _customerId;
    }

    public Customer getCustomer() {
        return getDao(Customer.class).load(_customerId);
    }

    public UUID getUserDayInfoId() {
        return _userDayInfoId;
    }

    public UserDayInfo getUserDayInfo() {
        return getDao(UserDayInfo.class).load(_userDayInfoId);
    }

    public SfaDecimal getTotalPriceWithoutVat() {
        return _totalPriceWithoutVat;
    }

    public SfaDecimal getTotalPriceWithVat() {
        return _totalPriceWithVat;
    }

    public SfaDecimal getTotalTaxBaseVatBasic() {
        return _totalTaxBaseVatBasic;
    }

    public SfaDecimal getTotalTaxBaseVatReduced1() {
        return _totalTaxBaseVatReduced1;
    }

    public SfaDecimal getTotalTaxBaseVatReduced2() {
        return _totalTaxBaseVatReduced2;
    }

    public SfaDecimal getTotalTaxBaseVatZero() {
        return _totalTaxBaseVatZero;
    }

    public SfaDecimal getTotalVatBasic() {
        return _totalVatBasic;
    }

    public SfaDecimal getTotalVatReduced1() {
        return _totalVatReduced1;
    }

    public SfaDecimal getTotalVatReduced2() {
        return _totalVatReduced2;
    }

    public SfaDecimal getVatRateBasic() {
        return _vatRateBasic;
    }

    public SfaDecimal getVatRateReduced1() {
        return _vatRateReduced1;
    }

    public SfaDecimal getVatRateReduced2() {
        return _vatRateReduced2;
    }

    public SfaDecimal getAmountOfBasicUnits() {
        return _amountOfBasicUnits;
    }

    public SfaDecimal getBasePrice() {
        return _basePrice;
    }

    public int getTotalUniqueSku() {
        return _totalUniqueSku;
    }

    public SfaDecimal getTotalDiscountRate() {
        return _totalDiscountRate;
    }

    public SfaDecimal getTotalDiscountAbsolute() {
        return _totalDiscountAbsolute;
    }

    public UUID getAreaId() {
        return _areaId;
    }

    public OrgUnit getArea() {
        return getDao(OrgUnit.class).load(_areaId);
    }

    public SfaDecimal getTotalPriceWithVatVatBasic() {
        return _totalPriceWithVatVatBasic;
    }

    public SfaDecimal getTotalPriceWithVatVatReduced1() {
        return _totalPriceWithVatVatReduced1;
    }

    public SfaDecimal getTotalPriceWithVatVatReduced2() {
        return _totalPriceWithVatVatReduced2;
    }

    public SfaDecimal getTotalPriceWithVatVatZero() {
        return _totalPriceWithVatVatZero;
    }

    /**
     * Loads the items once through the subclass hook and returns the same collection afterwards,
     * so edits made to it are what saveRelations and updateItemPosition see.
     */
    public EntityCollection<T> getItems() {
        if (_items == null) {
            _items = getItemsInternal();
        }

        return _items;
    }

    /**
     * Subclasses return the items belonging to this document; it is called at most once per
     * instance while the cache holds a value.
     */
    protected abstract EntityCollection<T> getItemsInternal();

    /**
     * Filters the cached items to those in the Active state; updateByItems totals only these.
     */
    public EntityCollection<T> getActiveItems() {
        return getItems().where(new CollectionQuery<T, Boolean>() {
            @Override
            public Boolean apply(T item) {
                return item.getState() == EntityState.Active;
            }
        });
    }

    /**
     * Saves the items only if they were loaded and the collection is non-empty. The DAO is chosen
     * from the first item's type and then saves the whole collection, which assumes one DAO fits
     * all items.
     */
    @Override
    public void saveRelations() {
        if (_items != null && _items.size() > 0) {
            getDao(_items.first()).save(_items);
        }
    }

    /**
     * Assigns first, then records the change for upload with both the old and new values, then
     * persists the document.
     */
    public void changeDescription(String description) {
        String originalValue = _description;
        _description = description;

        requestUpload(originalValue, description);

        save();
    }

    /**
     * Sets the id and then all columns from the server's PascalCase keys. Items are not touched
     * and nothing is saved here.
     */
    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        // The false flag on the id matches its use as the key; the flag is true for exactly the
        // fields whose columns are declared canBeNull = true.
        setId(JsonUtility.GetUUID(json, "Id", false));
        // Arguments are positional and many share the SfaDecimal type, so their order must match
        // updateProperties exactly; a swapped pair still compiles.
        updateProperties(
                JsonUtility.GetDate(json, "CreateDatetime", false),
                JsonUtility.GetString(json, "Description"),
                JsonUtility.GetString(json, "DocumentNumber"),
                JsonUtility.GetUUID(json, "CashRegisterId", true),
                JsonUtility.GetUUID(json, "SellerId", true),
                JsonUtility.GetUUID(json, "CustomerId", true),
                JsonUtility.GetUUID(json, "UserDayInfoId", true),
                JsonUtility.GetDate(json, "ExportToExternalSystemProcessedDate", true),
                JsonUtility.GetSfaDecimal(json, "TotalPriceWithoutVat", false),
                JsonUtility.GetSfaDecimal(json, "TotalPriceWithVat", false),
                JsonUtility.GetSfaDecimal(json, "TotalTaxBaseVatBasic", false),
                JsonUtility.GetSfaDecimal(json, "TotalTaxBaseVatReduced1", false),
                JsonUtility.GetSfaDecimal(json, "TotalTaxBaseVatReduced2", false),
                JsonUtility.GetSfaDecimal(json, "TotalTaxBaseVatZero", false),
                JsonUtility.GetSfaDecimal(json, "TotalVatBasic", false),
                JsonUtility.GetSfaDecimal(json, "TotalVatReduced1", false),
                JsonUtility.GetSfaDecimal(json, "TotalVatReduced2", false),
                JsonUtility.GetSfaDecimal(json, "VatRateBasic", false),
                JsonUtility.GetSfaDecimal(json, "VatRateReduced1", false),
                JsonUtility.GetSfaDecimal(json, "VatRateReduced2", false),
                JsonUtility.GetSfaDecimal(json, "AmountOfBasicUnits", false),
                JsonUtility.GetSfaDecimal(json, "BasePrice", false),
                JsonUtility.GetInteger(json, "TotalUniqueSku", false),
                JsonUtility.GetSfaDecimal(json, "TotalDiscountRate", false),
                JsonUtility.GetSfaDecimal(json, "TotalDiscountAbsolute", false),
                JsonUtility.GetUUID(json, "AreaId", true),
                JsonUtility.GetSfaDecimal(json, "TotalPriceWithVatVatBasic", false),
                JsonUtility.GetSfaDecimal(json, "TotalPriceWithVatVatReduced1", false),
                JsonUtility.GetSfaDecimal(json, "TotalPriceWithVatVatReduced2", false),
                JsonUtility.GetSfaDecimal(json, "TotalPriceWithVatVatZero", false)
        );
    }

    /**
     * Plain field assignment with no upload request and no save, so a caller must persist
     * afterwards. Unlike the constructors, it is the only path that sets the export-processed
     * date.
     */
    public void updateProperties(
            Date createDatetime,
            String description,
            String documentNumber,
            UUID cashRegisterId,
            UUID sellerId,
            UUID customerId,
            UUID userDayInfoId,
            Date exportToExternalSystemProcessedDate,
            SfaDecimal totalPriceWithoutVat,
            SfaDecimal totalPriceWithVat,
            SfaDecimal totalTaxBaseVatBasic,
            SfaDecimal totalTaxBaseVatReduced1,
            SfaDecimal totalTaxBaseVatReduced2,
            SfaDecimal totalTaxBaseVatZero,
            SfaDecimal totalVatBasic,
            SfaDecimal totalVatReduced1,
            SfaDecimal totalVatReduced2,
            SfaDecimal vatRateBasic,
            SfaDecimal vatRateReduced1,
            SfaDecimal vatRateReduced2,
            SfaDecimal amountOfBasicUnits,
            SfaDecimal basePrice,
            int totalUniqueSku,
            SfaDecimal totalDiscountRate,
            SfaDecimal totalDiscountAbsolute,
            UUID areaId,
            SfaDecimal totalPriceWithVatVatBasic,
            SfaDecimal totalPriceWithVatVatReduced1,
            SfaDecimal totalPriceWithVatVatReduced2,
            SfaDecimal totalPriceWithVatVatZero) {
        // No null checks: values passed here go straight into columns declared canBeNull = false.
        _createDatetime = createDatetime;
        _description = description;
        _documentNumber = documentNumber;
        _cashRegisterId = cashRegisterId;
        _sellerId = sellerId;
        _customerId = customerId;
        _userDayInfoId = userDayInfoId;
        _exportToExternalSystemProcessedDate = exportToExternalSystemProcessedDate;
        _totalPriceWithoutVat = totalPriceWithoutVat;
        _totalPriceWithVat = totalPriceWithVat;
        _totalTaxBaseVatBasic = totalTaxBaseVatBasic;
        _totalTaxBaseVatReduced1 = totalTaxBaseVatReduced1;
        _totalTaxBaseVatReduced2 = totalTaxBaseVatReduced2;
        _totalTaxBaseVatZero = totalTaxBaseVatZero;
        _totalVatBasic = totalVatBasic;
        _totalVatReduced1 = totalVatReduced1;
        _totalVatReduced2 = totalVatReduced2;
        _vatRateBasic = vatRateBasic;
        _vatRateReduced1 = vatRateReduced1;
        _vatRateReduced2 = vatRateReduced2;
        _amountOfBasicUnits = amountOfBasicUnits;
        _basePrice = basePrice;
        _totalUniqueSku = totalUniqueSku;
        _totalDiscountRate = totalDiscountRate;
        _totalDiscountAbsolute = totalDiscountAbsolute;
        _areaId = areaId;
        _totalPriceWithVatVatBasic = totalPriceWithVatVatBasic;
        _totalPriceWithVatVatReduced1 = totalPriceWithVatVatReduced1;
        _totalPriceWithVatVatReduced2 = totalPriceWithVatVatReduced2;
        _totalPriceWithVatVatZero = totalPriceWithVatVatZero;
    }

    /**
     * After a successful upload the inherited change flag is cleared, so the document is not
     * queued for upload again until the next change.
     */
    @Override
    public void finishUpload() {
        setNotChanged();
    }

    /**
     * Recomputes the totals from the active items, then requests an upload. It does not save, so
     * the caller must persist the document. Example with a basic rate of 20: an item of 100.00
     * without VAT and 20.00 VAT gives a basic tax base of 100.00, basic VAT of 20.00 and a basic
     * gross total of 120.00.
     */
    protected void updateByItems() {
        // All accumulators are reset first, so repeated calls give the same result instead of
        // adding the items twice; the rates are kept.
        _amountOfBasicUnits = SfaDecimal.ZERO;
        _basePrice = SfaDecimal.ZERO;
        _totalPriceWithVat = SfaDecimal.ZERO;
        _totalPriceWithoutVat = SfaDecimal.ZERO;
        _totalTaxBaseVatBasic = SfaDecimal.ZERO;
        _totalTaxBaseVatReduced1 = SfaDecimal.ZERO;
        _totalTaxBaseVatReduced2 = SfaDecimal.ZERO;
        _totalTaxBaseVatZero = SfaDecimal.ZERO;
        _totalVatBasic = SfaDecimal.ZERO;
        _totalVatReduced1 = SfaDecimal.ZERO;
        _totalVatReduced2 = SfaDecimal.ZERO;

        // A set collapses repeated SKUs. Example: three active items, two sharing a SKU, give a
        // total unique SKU count of 2.
        Set<UUID> uniqueSkuIds = new HashSet<>();

        // Items in states other than Active contribute nothing to any total.
        for (T item : getActiveItems()) {
            uniqueSkuIds.add(item.getSkuId());

            _amountOfBasicUnits = _amountOfBasicUnits.add(item.getAmountOfBasicUnits());
            _basePrice = _basePrice.add(item.getBasePrice());
            _totalPriceWithoutVat = _totalPriceWithoutVat.add(item.getTotalPriceWithoutVat());
            _totalPriceWithVat = _totalPriceWithVat.add(item.getTotalPriceWithVat());

            // The rate is compared by value against the document's three rates in a fixed order,
            // so a value equal to both the basic and a reduced rate always lands in the basic
            // bucket.
            SfaDecimal itemVatRate = item.getVatRate();

            // A document rate of zero never matches here, so zero-rate items fall through to the
            // zero bucket below instead of a configured one.
            if (_vatRateBasic.notEquals(SfaDecimal.ZERO) && itemVatRate.equals(_vatRateBasic)) {
                _totalTaxBaseVatBasic = _totalTaxBaseVatBasic.add(item.getTotalPriceWithoutVat());
                _totalVatBasic = _totalVatBasic.add(item.getTotalVat());
            } else if (_vatRateReduced1.notEquals(SfaDecimal.ZERO) && itemVatRate.equals(_vatRateReduced1)) {
                _totalTaxBaseVatReduced1 = _totalTaxBaseVatReduced1.add(item.getTotalPriceWithoutVat());
                _totalVatReduced1 = _totalVatReduced1.add(item.getTotalVat());
            } else if (_vatRateReduced2.notEquals(SfaDecimal.ZERO) && itemVatRate.equals(_vatRateReduced2)) {
                _totalTaxBaseVatReduced2 = _totalTaxBaseVatReduced2.add(item.getTotalPriceWithoutVat());
                _totalVatReduced2 = _totalVatReduced2.add(item.getTotalVat());
            } else {
                // An item with a nonzero rate matching none of the document's rates still adds to
                // the overall totals above, but to no VAT bucket.
                if (itemVatRate.equals(SfaDecimal.ZERO)) {
                    _totalTaxBaseVatZero = _totalTaxBaseVatZero.add(item.getTotalPriceWithoutVat());
                }
            }
        }

        // Computed after the loop; this and the discount lines depend on the freshly summed base
        // price and price without VAT.
        _totalUniqueSku = uniqueSkuIds.size();
        // Example: a base price of 100.00 and a price without VAT of 80.00 give an absolute
        // discount of 20.00.
        _totalDiscountAbsolute = this.getBasePrice().subtract(this.getTotalPriceWithoutVat());
        // Continuing the example, 20.00 / 100.00 * 100 gives a rate of 20; a zero base price
        // yields a rate of 0 instead of dividing by zero.
        _totalDiscountRate = this.getBasePrice().equals(SfaDecimal.ZERO) ? SfaDecimal.ZERO : this.getTotalDiscountAbsolute().divide(this.getBasePrice()).multiply(new SfaDecimal("100"));

        // Each gross bucket is derived from its tax base plus VAT rather than summed from the
        // items' gross prices.
        _totalPriceWithVatVatBasic = _totalTaxBaseVatBasic.add(_totalVatBasic);
        _totalPriceWithVatVatReduced1 = _totalTaxBaseVatReduced1.add(_totalVatReduced1);
        _totalPriceWithVatVatReduced2 = _totalTaxBaseVatReduced2.add(_totalVatReduced2);
        // The zero bucket carries no VAT, so its gross total equals its tax base.
        _totalPriceWithVatVatZero = _totalTaxBaseVatZero;

        // Marks the document for upload; persistence is left to the caller.
        requestUpload();
    }

    /**
     * Sorts the cached item collection in place and renumbers the Active items from 1, saving each
     * one. Inactive items are sorted too but keep their old positions.
     */
    protected void updateItemPosition()
    {
        // Despite the variable name, this is the full cached collection, so sorting it also
        // reorders what getItems returns later.
        EntityCollection<T> activeItems = getItems();
        // Example: items (service at 1, sale at 2, sale at 3) sort to (sale 2, sale 3, service 1)
        // and receive positions 1, 2 and 3.
        Collections.sort(activeItems, new Comparator<T>() {
            @Override
            public int compare(T lhs, T rhs) {
                // Items of the same type keep their relative order by current position.
                if (lhs.getTypeId().equals(rhs.getTypeId())) {
                    return Double.compare(lhs.getPosition(), rhs.getPosition());
                } else if (lhs.getTypeId().equals(CatalogContainer.FinancialDocumentItemTypes.PRODUCT_SALE)) {
                    return -1;
                } else if (rhs.getTypeId().equals(CatalogContainer.FinancialDocumentItemTypes.PRODUCT_SALE)) {
                    return 1;
                } else {
                    // Two items of different non-sale types are ordered by position alone.
                    return Double.compare(lhs.getPosition(), rhs.getPosition());
                }
            }
        });

        // Positions are consecutive over Active items only, so gaps left by removed or inactive
        // items are closed.
        int position = 1;
        for (T item : activeItems) {
            // Each renumbered item is saved right away, one save per active item.
            if (item.getState() == EntityState.Active) {
                item.setPosition(position++);
                item.save();
            }
        }
    }
}
