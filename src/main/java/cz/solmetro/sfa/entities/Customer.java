/*
 * Defines the customer record of the sales app as an ORMLite row of tblCustomer, with a getter and
 * setter per column and many helpers that query related rows (contacts, areas, targets, store
 * checks, prices, orders, receipts) through DAO filters keyed by this customer's id. Most setters
 * report the change through requestUpload, passing the old value before the field takes the new
 * one, while updateFromJson and updateProperties assign fields directly from server data. Several
 * related lists are loaded on first use and kept in private fields, so later calls return the same
 * list object; saveRelations writes back only the season collection.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.collection.ListOf;
import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.Country;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.LocationSourceType;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.OrgUnitSetMember;
import cz.solmetro.amber.entities.SchedulingTriggerPlanItem;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.filters.SchedulingTriggerPlanItemFilter;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.formatters.SfaDecimalPriceFormatter;
import cz.solmetro.amber.properties.BooleanProperty;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.IntegerProperty;
import cz.solmetro.amber.properties.SfaDecimalProperty;
import cz.solmetro.amber.properties.StringProperty;
import cz.solmetro.amber.utils.DateUtils;
import cz.solmetro.amber.utils.EmailAddressValidator;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.config.SfaConfig;
import cz.solmetro.sfa.entities.emco.CustomerDiscountGroup;
import cz.solmetro.sfa.filters.ActivityBusinessTargetFilter;
import cz.solmetro.sfa.filters.ActivitySfaFilter;
import cz.solmetro.sfa.filters.ActivityStoreCheckFilter;
import cz.solmetro.sfa.filters.BusinessRequestFilter;
import cz.solmetro.sfa.filters.BusinessTargetFilter;
import cz.solmetro.sfa.filters.CustomerAreaFilter;
import cz.solmetro.sfa.filters.CustomerCompensationAccountFilter;
import cz.solmetro.sfa.filters.CustomerContactFilter;
import cz.solmetro.sfa.filters.CustomerFilter;
import cz.solmetro.sfa.filters.CustomerHierarchyNodeFilter;
import cz.solmetro.sfa.filters.CustomerOptimizationFilter;
import cz.solmetro.sfa.filters.CustomerPosFilter;
import cz.solmetro.sfa.filters.CustomerSeasonFilter;
import cz.solmetro.sfa.filters.EntityTagFilter;
import cz.solmetro.sfa.filters.OrderFilter;
import cz.solmetro.sfa.filters.PresentationFilter;
import cz.solmetro.sfa.filters.ReceiptFilter;
import cz.solmetro.sfa.filters.SalePaymentTypeFilter;
import cz.solmetro.sfa.filters.ScenarioFilter;
import cz.solmetro.sfa.filters.SchedulingTriggerSfaTraceFilter;
import cz.solmetro.sfa.filters.ServicePeriodFilter;
import cz.solmetro.sfa.filters.SkuCatalogueFilter;
import cz.solmetro.sfa.filters.SkuStoreFilter;
import cz.solmetro.sfa.filters.SkuStoreItemFilter;
import cz.solmetro.sfa.filters.StoreCheckFilter;
import cz.solmetro.sfa.ui.formatters.AddressFormatter;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblCustomer")
public class Customer extends UploadableEntity implements Serializable, INameProvider, IColorProvider {
    public static final String FIELD_NAME_ACCESSIBILITY_ID = "accessibility_id";
    public static final String FIELD_NAME_ADDRESS_COUNTRY_ID = "address_country_id";
    public static final String FIELD_NAME_ADDRESS_HOUSE_NUMBER = "address_house_number";
    public static final String FIELD_NAME_ADDRESS_LAND_REGISTRY_NUMBER = "address_land_registry_number";
    public static final String FIELD_NAME_ADDRESS_NOTE = "address_note";
    public static final String FIELD_NAME_AREA_ID = "area_id";
    public static final String FIELD_NAME_BANK_ACCOUNT = "bank_account";
    public static final String FIELD_NAME_BANK_ID = "bank_id";
    public static final String FIELD_NAME_CASH_DESK_COUNT = "cash_desk_count";
    public static final String FIELD_NAME_CASH_STANDS_COUNT = "cash_stands_count";
    public static final String FIELD_NAME_CHAIN_ID = "chain_id";
    public static final String FIELD_NAME_CITY = "city";
    public static final String FIELD_NAME_CODE = "code";
    public static final String FIELD_NAME_COMMENT = "comment";
    public static final String FIELD_NAME_CONTACT_NAME = "contact_name";
    public static final String FIELD_NAME_CREDIT_LIMIT = "credit_limit";
    public static final String FIELD_NAME_CUSTOMER_RELATION_ID = "customer_relation_id";
    public static final String FIELD_NAME_DIC = "dic";
    public static final String FIELD_NAME_DIRECT_ORDER_MIN_ALLOWED_TOTAL_PRICE_WITHOUT_VAT = "direct_order_min_allowed_total_price_without_vat";
    public static final String FIELD_NAME_DISCOUNT_GROUP_ID = "discount_group_id";
    public static final String FIELD_NAME_DISTRIBUTOR_ID = "distributor_id";
    public static final String FIELD_NAME_DISTRICT_ID = "district_id";
    public static final String FIELD_NAME_DUE_PERIOD_ID = "due_period_id";
    public static final String FIELD_NAME_EMAIL = "email";
    public static final String FIELD_NAME_EXTERNAL_CODE = "external_code";
    public static final String FIELD_NAME_FACEBOOK_USER_NAME = "facebook_user_name";
    public static final String FIELD_NAME_FAX = "fax";
    public static final String FIELD_NAME_IBAN = "iban";
    public static final String FIELD_NAME_ICO = "ico";
    public static final String FIELD_NAME_INSTAGRAM_USER_NAME = "instagram_user_name";
    public static final String FIELD_NAME_INVOICE_CITY = "invoice_city";
    public static final String FIELD_NAME_INVOICE_CODE = "invoice_code";
    public static final String FIELD_NAME_INVOICE_COUNTRY_ID = "invoice_country_id";
    public static final String FIELD_NAME_INVOICE_HOUSE_NUMBER = "invoice_house_number";
    public static final String FIELD_NAME_INVOICE_LAND_REGISTRY_NUMBER = "invoice_land_registry_number";
    public static final String FIELD_NAME_INVOICE_NAME = "invoice_name";
    public static final String FIELD_NAME_INVOICE_RABAT = "invoice_rabat";
    public static final String FIELD_NAME_INVOICE_STREET = "invoice_street";
    public static final String FIELD_NAME_INVOICE_ZIP = "invoice_zip";
    public static final String FIELD_NAME_IS_DIRECT_ORDER_ALLOWED = "is_direct_order_allowed";
    public static final String FIELD_NAME_IS_INVOICE_ADDRESS_SAME = "is_invoice_address_same";
    public static final String FIELD_NAME_IS_INVOICE_SALE_ALLOWED = "is_invoice_sale_allowed";
    public static final String FIELD_NAME_IS_IN_LOYALTY_PROGRAM = "is_in_loyalty_program";
    public static final String FIELD_NAME_IS_LOYALTY_FULFILLED = "is_loyalty_fulfilled";
    public static final String FIELD_NAME_IS_SIMPLE_TAX_RECEIPT_ALLOWED = "is_simple_tax_receipt_allowed";
    public static final String FIELD_NAME_IS_TRANSFER_ORDER_ALLOWED = "is_transfer_order_allowed";
    public static final String FIELD_NAME_IS_VAT_PAYER = "is_vat_payer";
    public static final String FIELD_NAME_IS_WHOLESALER = "is_wholesaler";
    public static final String FIELD_NAME_LAST_VISIT_DATE = "last_visit_date";
    public static final String FIELD_NAME_LATITUDE = "latitude";
    public static final String FIELD_NAME_LOCATION_SOURCE = "location_source";
    public static final String FIELD_NAME_LONGITUDE = "longitude";
    public static final String FIELD_NAME_NAME = "name";
    public static final String FIELD_NAME_NETWORK_ID = "network_id";
    public static final String FIELD_NAME_PAYMENT_MODE_ID = "payment_mode_id";
    public static final String FIELD_NAME_PHONE = "phone";
    public static final String FIELD_NAME_PRICES_DECISIVE_DATE = "prices_decisive_date";
    public static final String FIELD_NAME_PRIMARY_PHOTO_ID = "primary_photo_id";
    public static final String FIELD_NAME_PROCESSED_TO_ERP_DATETIME = "processed_to_erp_datetime";
    public static final String FIELD_NAME_SEGMENT_ID = "segment_id";
    public static final String FIELD_NAME_SELF_ASSIGNED_CODE = "self_assigned_code";
    public static final String FIELD_NAME_SHORT_NAME = "short_name";
    public static final String FIELD_NAME_STATE = "state";
    public static final String FIELD_NAME_STORE_SIZE_ID = "store_size_id";
    public static final String FIELD_NAME_STREET = "street";
    public static final String FIELD_NAME_TYPE_ID = "type_id";
    public static final String FIELD_NAME_VISIT_FREQUENCY = "visit_frequency";
    public static final String FIELD_NAME_VOLUME_CATEGORY_ID = "volume_category_id";
    public static final String FIELD_NAME_WEB_PAGE_ADDRESS = "web_page_address";
    public static final String FIELD_NAME_ZIP = "zip";
    public static final String TABLE_NAME = "tblCustomer";
    /**
     * Fixed version id for Java serialisation of this Serializable entity; changing the persisted
     * field layout without changing it can break reading older serialised instances.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Shared, stateless property descriptors pairing a string resource label with a formatter,
     * validator or numeric limits. Several setters below hand one of them to the three-argument
     * requestUpload, so a descriptor here is tied to the field whose setter passes it; changing an
     * entry affects every customer instance.
     */
    public static class Properties {
        public static final StringProperty NAME =
                new StringProperty(R.string.name, 200);

        public static final StringProperty CODE =
                new StringProperty(R.string.code, 20);

        public static final StringProperty EXTERNAL_CODE =
                new StringProperty(R.string.external_code, 100);

        public static final EntityObjectProperty<OrgUnit> AREA =
                new EntityObjectProperty<OrgUnit>(R.string.area, new DefaultNameFormatter());

        public static final StringProperty ADDRESS_STREET =
                new StringProperty(R.string.street, 100);

        public static final StringProperty ADDRESS_HOUSE_NUMBER =
                new StringProperty(R.string.house_number, 10);

        public static final StringProperty ADDRESS_LAND_REGISTRY_NUMBER =
                new StringProperty(R.string.land_registry_number, 10);

        public static final StringProperty ADDRESS_CITY =
                new StringProperty(R.string.city, 100);

        public static final StringProperty ADDRESS_ZIP =
                new StringProperty(R.string.zip, 5);

        public static final EntityObjectProperty<Country> ADDRESS_COUNTRY =
                new EntityObjectProperty<Country>(R.string.country, new DefaultNameFormatter());

        public static final EntityObjectProperty<LocationSourceType> LOCATION_SOURCE =
                new EntityObjectProperty<LocationSourceType>(R.string.location_source,
                        new DefaultContextNameFormatter());

        public static final SfaDecimalProperty LOCATION_LATITUDE =
                new SfaDecimalProperty(R.string.latitude, 6);

        public static final SfaDecimalProperty LOCATION_LONGITUDE =
                new SfaDecimalProperty(R.string.longitude, 6);

        public static final BooleanProperty IS_INVOICE_ADDRESS_SAME =
                new BooleanProperty(R.string.same_invoice_address);

        public static final StringProperty INVOICE_NAME =
                new StringProperty(R.string.invoice_name, 150);

        public static final StringProperty INVOICE_CITY =
                new StringProperty(R.string.city, 100);

        public static final StringProperty INVOICE_STREET =
                new StringProperty(R.string.street, 100);

        public static final StringProperty INVOICE_HOUSE_NUMBER =
                new StringProperty(R.string.house_number, 10);

        public static final StringProperty INVOICE_LAND_REGISTRY_NUMBER =
                new StringProperty(R.string.land_registry_number, 10);

        public static final StringProperty INVOICE_ZIP =
                new StringProperty(R.string.zip, 5);

        public static final EntityObjectProperty<Country> INVOICE_COUNTRY =
                new EntityObjectProperty<Country>(R.string.country, new DefaultNameFormatter());

        public static final StringProperty IC =
                new StringProperty(R.string.ic, 8);

        public static final StringProperty DIC =
                new StringProperty(R.string.dic, 12);

        public static final EntityObjectProperty<Bank> BANK =
                new EntityObjectProperty<Bank>(R.string.bank, new DefaultNameFormatter());

        public static final StringProperty BANK_ACCOUNT =
                new StringProperty(R.string.bank_account, 25);

        public static final EntityObjectProperty<CustomerAccessibility> ACCESSIBILITY =
                new EntityObjectProperty<CustomerAccessibility>(R.string.customer_accessibility,
                        new DefaultNameFormatter());

        public static final BooleanProperty IS_IN_LOYALTY_PROGRAM =
                new BooleanProperty(R.string.is_in_loyalty_program);

        public static final StringProperty CONTACT_NAME =
                new StringProperty(R.string.contact, 100, 8192);

        public static final StringProperty PHONE =
                new StringProperty(R.string.phone, 9, 3);

        /**
         * The only entry here that carries a validator, an EmailAddressValidator, as its last
         * argument.
         */
        public static final StringProperty EMAIL =
                new StringProperty(R.string.email, 50, 32, new EmailAddressValidator());

        public static final IntegerProperty VISIT_FREQUENCY =
                new IntegerProperty(R.string.visit_frequency);

        public static final EntityObjectProperty<CustomerState> STATE =
                new EntityObjectProperty<CustomerState>(R.string.state, new DefaultContextNameFormatter());

        public static final EntityObjectProperty<CustomerSegment> SEGMENT =
                new EntityObjectProperty<CustomerSegment>(R.string.segment, new DefaultNameFormatter());

        public static final EntityObjectProperty<CustomerNetwork> NETWORK =
                new EntityObjectProperty<CustomerNetwork>(R.string.network, new DefaultNameFormatter());

        public static final EntityObjectProperty<CustomerDistributor> DISTRIBUTOR =
                new EntityObjectProperty<CustomerDistributor>(R.string.distributor, new DefaultNameFormatter());

        public static final EntityObjectProperty<DuePeriod> DUE_PERIOD =
                new EntityObjectProperty<DuePeriod>(R.string.due_period, new DefaultNameFormatter());

        public static final EntityObjectProperty<PaymentMode> PAYMENT_MODE =
                new EntityObjectProperty<PaymentMode>(R.string.payment_mode, new DefaultNameFormatter());

        public static final StringProperty WEB_PAGE_ADDRESS =
                new StringProperty(R.string.phone, 255, 16);

        public static final StringProperty IBAN =
                new StringProperty(R.string.iban, 50, 1);

        public static final BooleanProperty IS_INVOICE_SALE_ALLOWED =
                new BooleanProperty(R.string.is_invoice_sale_allowed);

        public static final BooleanProperty IS_SIMPLE_TAX_RECEIPT_ALLOWED =
                new BooleanProperty(R.string.is_simple_tax_receipt_allowed);

        /**
         * Unlike the other entries this one describes a composite value, an Address, which is
         * shown through AddressFormatter rather than a name formatter.
         */
        public static final EntityObjectProperty<Address> INVOICE_ADDRESS =
                new EntityObjectProperty<Address>(R.string.invoice_address, new AddressFormatter());

        public static final SfaDecimalProperty DIRECT_ORDER_MIN_ALLOWED_TOTAL_PRICE_WITHOUT_VAT =
                new SfaDecimalProperty(R.string.direct_order_min_allowed_total_price_without_vat,
                        new SfaDecimalPriceFormatter());

        public static final SfaDecimalProperty INVOICE_RABAT =
                new SfaDecimalProperty(R.string.customer_detail_invoice_rabat_label,
                        new SfaDecimalPriceFormatter());
    }

    /**
     * Editing rights come from the current user's CUSTOMER_MANAGE permission checked against the
     * customer's active area ids. The first call triggers the CustomerArea query inside
     * getAreaIds, and later calls reuse that cached list, so an area link created after that point
     * is not seen by this instance.
     */
    public boolean isEditable() {
        return User.getCurrent().hasPermission(CatalogContainer.Permission.CUSTOMER_MANAGE, null, getAreaIds());
    }

    /**
     * Delegates to isEditable, so note editing follows exactly the same permission and area rule.
     */
    public boolean isNoteEditable(){
        return this.isEditable();
    }

    /**
     * The contact argument is not consulted; the answer is the same as isEditable for every
     * contact.
     */
    public boolean isContactEditable(CustomerContact customerContact) {
        return this.isEditable();
    }

    /**
     * Leaves every field at its Java default, with null strings and a null state; ORMLite uses a
     * no-argument constructor to create instances for rows it reads, after which the column values
     * are filled in.
     */
    public Customer() {
        super();
    }

    /**
     * Builds a new customer ready for entry on the device, filling each non-null column with a
     * default so the row can be saved. These assignments write fields directly and do not go
     * through requestUpload.
     */
    public Customer(boolean lazyLoadRelations) {
        super();
        // Takes the first of the occupied areas as the default area; when the list is empty the
        // area stays null and createCustomerArea later does nothing.
        List<OrgUnit> areas = new ListOf<>(new OccupiedAreas());
        _areaId = areas.size() > 0 ? areas.get(0).getId() : null;
        // The configuration flag decides whether freshly created customers start ACTIVE or NEW.
        _state = SfaConfig.createCustomersAsActive ? CustomerState.ACTIVE : CustomerState.NEW;
        _code = "";
        _name = "";
        _comment = "";
        _street = "";
        _city = "";
        _zip = "";
        _contactName = "";
        _phone = "";
        _email = "";
        _locationSource = LocationSourceType.UNKNOWN;
        _invoiceRabat = SfaDecimal.ZERO;
        _visitFrequency = 0;
        _ico = "";
        _dic = "";
        _addressHouseNumber = "";
        _addressLandRegistryNumber = "";
        _shortName = "";
        _externalCode = "";
        _selfAssignedCode = "";
        _addressNote = "";
        _invoiceName = "";
        _invoiceCode = "";
        _invoiceStreet = "";
        _invoiceLandRegistryNumber = "";
        _invoiceHouseNumber = "";
        _invoiceCity = "";
        _invoiceZip = "";
        _isInvoiceAddressSame = false;
        _bankAccount = "";
        _fax = "";
        _isWholesaler = false;
        // The direct and transfer flags copy the per-order-type defaults, which costs one
        // OrderType load from the DAO for each of the two type ids.
        _isDirectOrderAllowed = SfaApp.getInstance().getDao(OrderType.class).load(OrderType.DirectTypeUid).getDefaultValueForCustomerThisOrderTypeAllowed();
        _isTransferOrderAllowed = SfaApp.getInstance().getDao(OrderType.class).load(OrderType.TransferTypeUid).getDefaultValueForCustomerThisOrderTypeAllowed();
        _rowIsAllowed = true;
        _webPageAddress = "";
        _iban = "";
        _isSimpleTaxReceiptAllowed = Setting.getVanSellingCustomerIsSimpleTaxReceiptAllowedDefaultValue();

        // A customer created here counts as fully loaded, whereas rows coming from the server get
        // this flag only through updateProperties.
        _rowFullContentLoaded = true;
        _pricesDecisiveDate = CustomerPricesDecisiveDate.CREATE_DATE;
        _facebookUserName = "";
        _instagramUserName = "";
        _isVATPayer = true;

        // Creates one season per allowed month up front and stores them in _seasons, so getSeasons
        // returns this collection without querying and saveRelations persists all of them on the
        // first save.
        _seasons = new CustomerSeasonCollection();
        for (MonthName month : MonthName.getAllowed()) {
            CustomerSeason season = new CustomerSeason(this, month);
            _seasons.add(season);
        }
    }


    /**
     * Stored through SfaEnumType and declared non-null, so every saved customer needs a state; the
     * building constructor sets ACTIVE or NEW.
     */
    @DatabaseField(canBeNull = false, columnName = "state", persisterClass = SfaEnumType.class)
    private CustomerState _state;

    @JSON(include = true)
    public CustomerState getState() {
        return _state;
    }

    public void setState(CustomerState value) {
        // The old value is passed before the field is overwritten, so requestUpload can compare
        // the previous and the new state.
        requestUpload(_state, value);
        _state = value;
    }


    @DatabaseField(canBeNull = false, columnName = "code")
    private String _code;

    @JSON(include = true)
    public String getCode() {
        return _code;
    }

    public void setCode(String value) {
        requestUpload(_code, value);
        _code = value;
    }


    @DatabaseField(canBeNull = false, columnName = "name")
    private String _name;

    @Override
    @JSON(include = true)
    public String getName() {
        return _name;
    }

    public void setName(String value) {
        // Java evaluates arguments left to right, so the second argument reads the old name before
        // the third argument assigns the new one; the setter both reports the change against
        // Properties.NAME and stores the value in one call.
        requestUpload(Properties.NAME, _name, _name = value);
    }


    @DatabaseField(canBeNull = false, columnName = "comment")
    private String _comment;

    @JSON(include = true)
    public String getComment() {
        return _comment;
    }

    public void setComment(String value) {
        requestUpload(_comment, value);
        _comment = value;
    }


    @DatabaseField(canBeNull = false, columnName = "street")
    private String _street;

    @JSON(include = true)
    public String getAddressStreet() {
        return _street;
    }

    public void setAddressStreet(String value) {
        requestUpload(Properties.ADDRESS_STREET, _street, _street = value);
    }

    @JSON(include = false)
    public String getAddressStreetWithNumbers() {
        // Combines the customer's own street and its two building numbers through the static
        // helper below.
        return getAddressStreetWithNumbers(_street, _addressLandRegistryNumber, _addressHouseNumber);
    }

    /**
     * Builds a street line from a street and two optional numbers; both number arguments must be
     * non-null, since isEmpty is called on them.
     */
    public static String getAddressStreetWithNumbers(String street, String addressLandRegistryNumber,
            String addressHouseNumber) {
        // Both numbers present are joined with a slash, for example street "Main", registry "12",
        // house "3" gives "Main 12/3"; only one present gives "Main 12" or "Main 3"; neither gives
        // just the street.
        if (!addressLandRegistryNumber.isEmpty() && !addressHouseNumber.isEmpty()) {
            return street + " " + addressLandRegistryNumber + "/" + addressHouseNumber;
        } else if (!addressLandRegistryNumber.isEmpty()) {
            return street + " " + addressLandRegistryNumber;
        } else if (!addressHouseNumber.isEmpty()) {
            return street + " " + addressHouseNumber;
        } else {
            return street;
        }
    }

    @JSON(include = false)
    public String getAddress() {
        // Appends the city after a comma only when the street part is non-empty, for example "Main
        // 12/3, Brno", or just "Brno" when the street line is empty; an empty city leaves the
        // street line unchanged.
        String result = getAddressStreetWithNumbers();
        if (!getAddressCity().isEmpty()) {
            result = result + (result.isEmpty() ? getAddressCity() : ", " + getAddressCity());
        }
        return result;
    }

    /**
     * Builds a new Address from the invoice name and invoice address fields on each call; the
     * invoice country is not part of it.
     */
    @JSON(include = false)
    public Address getCustomerInvoiceAddress() {
        return new Address(getInvoiceName(), getInvoiceCity(),
                getInvoiceZip(), getInvoiceStreet(), getInvoiceLandRegistryNumber(), getInvoiceHouseNumber());
    }

    @DatabaseField(canBeNull = false, columnName = "city")
    private String _city;

    @JSON(include = true)
    public String getAddressCity() {
        return _city;
    }

    public void setAddressCity(String value) {
        requestUpload(Properties.ADDRESS_CITY, _city, _city = value);
    }


    @DatabaseField(canBeNull = false, columnName = "zip")
    private String _zip;

    @JSON(include = true)
    public String getAddressZip() {
        return _zip;
    }

    public void setAddressZip(String value) {
        requestUpload(Properties.ADDRESS_ZIP, _zip, _zip = value);
    }


    @DatabaseField(canBeNull = false, columnName = "contact_name")
    private String _contactName;

    @JSON(include = true)
    public String getContactName() {
        return _contactName;
    }

    public void setContactName(String value) {
        requestUpload(_contactName, value);
        _contactName = value;
    }


    @DatabaseField(canBeNull = false, columnName = "phone")
    private String _phone;

    @JSON(include = true)
    public String getPhone() {
        return _phone;
    }

    public void setPhone(String value) {
        requestUpload(_phone, value);
        _phone = value;
    }


    @DatabaseField(canBeNull = false, columnName = "email")
    private String _email;

    @JSON(include = true)
    public String getEmail() {
        return _email;
    }

    public void setEmail(String value) {
        requestUpload(_email, value);
        _email = value;
    }


    @DatabaseField(canBeNull = false, columnName = "location_source", persisterClass = SfaEnumType.class)
    private LocationSourceType _locationSource;

    @JSON(include = true)
    public LocationSourceType getLocationSource() {
        return _locationSource;
    }

    public void setLocationSource(LocationSourceType value) {
        requestUpload(_locationSource, value);
        _locationSource = value;
    }


    @DatabaseField(canBeNull = true, columnName = "longitude", persisterClass = SfaDecimalType.class)
    private SfaDecimal _longitude;

    @JSON(include = true)
    public SfaDecimal getLongitude() {
        return _longitude;
    }

    public void setLongitude(SfaDecimal value) {
        requestUpload(_longitude, value);
        _longitude = value;
    }


    @DatabaseField(canBeNull = true, columnName = "latitude", persisterClass = SfaDecimalType.class)
    private SfaDecimal _latitude;

    @JSON(include = true)
    public SfaDecimal getLatitude() {
        return _latitude;
    }

    public void setLatitude(SfaDecimal value) {
        requestUpload(_latitude, value);
        _latitude = value;
    }


    @DatabaseField(canBeNull = true, columnName = "type_id")
    private UUID _typeId;

    @JSON(include = true)
    public UUID getTypeId() {
        return _typeId;
    }

    @JSON(include = false)
    public CustomerType getType() {
        // Loads the related type through the DAO on every call with no caching here, so each use
        // may cost a lookup; a null id is passed through to load.
        return getDao(CustomerType.class).load(_typeId);
    }

    public void setType(CustomerType value) {
        // The left-to-right argument order makes requestUpload see the previous id first and then
        // the id of the new value as getNullableId derives it.
        requestUpload(_typeId, _typeId = getNullableId(value));
    }


    @DatabaseField(canBeNull = true, columnName = "segment_id")
    private UUID _segmentId;

    public void setSegment(CustomerSegment value) {
        requestUpload(_segmentId, _segmentId = getNullableId(value));
    }

    @JSON(include = false)
    public CustomerSegment getSegment() {
        return getDao(CustomerSegment.class).load(_segmentId);
    }

    @JSON(include = true)
    public UUID getSegmentId() {
        return _segmentId;
    }


    @DatabaseField(canBeNull = true, columnName = "chain_id")
    private UUID _chainId;

    @JSON(include = false)
    public CustomerChain getChain() {
        return getDao(CustomerChain.class).load(_chainId);
    }

    public void setChain(CustomerChain value) {
        requestUpload(_chainId, _chainId = getNullableId(value));
    }

    @JSON(include = true)
    public UUID getChainId() {
        return _chainId;
    }


    @DatabaseField(canBeNull = true, columnName = "network_id")
    private UUID _networkId;

    public void setNetwork(CustomerNetwork value) {
        requestUpload(_networkId, _networkId = getNullableId(value));
    }

    @JSON(include = false)
    public CustomerNetwork getNetwork() {
        return getDao(CustomerNetwork.class).load(_networkId);
    }

    @JSON(include = true)
    public UUID getNetworkId() {
        return _networkId;
    }


    @DatabaseField(canBeNull = true, columnName = "distributor_id")
    private UUID _distributorId;

    public void setDistributor(CustomerDistributor value) {
        // Unlike the neighbouring object setters, this one takes a null distributor to a null id
        // inline and reports the change against Properties.DISTRIBUTOR.
        requestUpload(Properties.DISTRIBUTOR, _distributorId, _distributorId = (value == null) ? null : value.getId());
    }

    @JSON(include = false)
    public CustomerDistributor getDistributor() {
        return getDao(CustomerDistributor.class).load(_distributorId);
    }

    @JSON(include = true)
    public UUID getDistributorUid() {
        return _distributorId;
    }


    @DatabaseField(canBeNull = false, columnName = "invoice_rabat", persisterClass = SfaDecimalType.class)
    private SfaDecimal _invoiceRabat;

    @JSON(include = true)
    public SfaDecimal getInvoiceRabat() {
        return _invoiceRabat;
    }

    public void setInvoiceRabat(SfaDecimal value) {
        requestUpload(_invoiceRabat, value);
        _invoiceRabat = value;
    }


    @DatabaseField(canBeNull = true, columnName = "visit_frequency")
    private Integer _visitFrequency;

    @JSON(include = true)
    public Integer getVisitFrequency() {
        return _visitFrequency;
    }

    public void setVisitFrequency(Integer value) {
        requestUpload(_visitFrequency, value);
        _visitFrequency = value;
    }


    @DatabaseField(canBeNull = true, columnName = "area_id")
    private UUID _areaId;

    /**
     * Changes only the primary area column; the CustomerArea links behind getAreaIds and getAreas
     * are separate rows and are not touched here.
     */
    public void setAreaId(UUID value) {
        requestUpload(_areaId, value);
        _areaId = value;
    }

    @JSON(include = false)
    public OrgUnit getArea() {
        return getDao(OrgUnit.class).load(_areaId);
    }

    @JSON(include = true)
    public UUID getAreaId() {
        return _areaId;
    }


    @DatabaseField(canBeNull = true, columnName = "primary_photo_id")
    private UUID _primaryPhotoId;

    public void setPrimaryPhotoId(UUID value) {
        requestUpload(_primaryPhotoId, value);
        _primaryPhotoId = value;
    }

    @JSON(include = false)
    public Blob getPrimaryPhoto() {
        return getDao(Blob.class).load(_primaryPhotoId);
    }

    @JSON(include = true)
    public UUID getPrimaryPhotoUid() {
        return _primaryPhotoId;
    }


    /**
     * Returns the later of two dates: the last activity date from the optimisation record and the
     * stored last_visit_date column. Examples: activity date on day 15 and stored day 12 gives day
     * 15; activity day 10 and stored day 12 gives day 12; a null activity date falls back to the
     * stored date, and both null gives null. getOptimization never returns null, so the first call
     * is safe even without an optimisation row.
     */
    @JSON(include = false)
    public Date getLastVisitDate() {
        Date activityDate = getOptimization().getLastActivityDateForList();

        if (activityDate == null) {
            if (_lastVisitDate != null) {
                return _lastVisitDate;
            }
        }

        if (activityDate != null) {
            if ((_lastVisitDate != null) && (activityDate.compareTo(_lastVisitDate) < 0)) {
                activityDate = _lastVisitDate;
            }
        }

        return activityDate;
    }

    /**
     * Assigns the column directly with no requestUpload call, unlike the other setters in this
     * class.
     */
    public void setLastVisitDate(Date value) {
        _lastVisitDate = value;
    }

    @DatabaseField(canBeNull = true, columnName = "last_visit_date")
    private Date _lastVisitDate;

    @JSON(include = false)
    public Date getLastRealizedActivityDate() {
        return getOptimization().getLastRealizedActivityDate();
    }

    @JSON(include = false)
    public Date getLastRealizedVisitDate() {
        return getOptimization().getLastRealizedVisitDate();
    }

    /**
     * Null when neither source has a last visit date; otherwise DateUtils.daysBetween measures
     * from that date to the current time.
     */
    @JSON(include = false)
    public Long getDaysFromLastVisit() {
        Date lastVisitDate = getLastVisitDate();
        if (lastVisitDate == null) {
            return null;
        }

        return DateUtils.daysBetween(lastVisitDate, new Date());
    }

    /**
     * False when either the last visit date or the frequency is unknown. Otherwise it moves today
     * back by the frequency in days and checks whether the last visit lies before that point; for
     * a frequency of 7 and a last visit 10 days ago the cut-off is 7 days ago and the result is
     * true. getLastVisitDate is evaluated twice, once in the guard and once in the comparison.
     */
    @JSON(include = false)
    public boolean isFrequencyOver() {
        if ((getLastVisitDate() == null) || (getVisitFrequency() == null)) {
            return false;
        }

        Date visitDate = DateUtils.addDays(new Date(), -getVisitFrequency());
        return getLastVisitDate().before(visitDate);
    }

    /**
     * Needs both coordinates and a source other than NOT_SET; this differs from isLocationSet,
     * which looks only at the source value.
     */
    public boolean hasLocation() {
        return (this.getLatitude() != null) && (this.getLongitude() != null)
                && (this.getLocationSource() != LocationSourceType.NOT_SET);
    }


    /**
     * Active contacts of this customer, loaded on the first getContacts call and then kept;
     * addContact and removeContact change only this list.
     */
    private List<CustomerContact> _contacts;

    /**
     * The first call queries active CustomerContact rows for this customer's id; later calls
     * return the same list object, so changes saved elsewhere afterwards are not reflected.
     */
    @JSON(include = false)
    public List<CustomerContact> getContacts() throws SQLException {
        if (_contacts == null) {
            CustomerContactFilter filter = new CustomerContactFilter();
            filter.CustomerId = getId();
            filter.State = EntityState.Active;
            _contacts = getDao(CustomerContact.class).getByFilter(filter);
        }

        return _contacts;
    }

    /**
     * Linear search of the cached contacts; an id with no match ends in IllegalStateException
     * rather than a null result.
     */
    public CustomerContact findContactById(UUID contactId) throws SQLException {
        for (CustomerContact contact : getContacts()) {
            if (contact.getId().equals(contactId)) {
                return contact;
            }
        }

        throw new IllegalStateException();
    }

    /**
     * Refuses a contact whose customer is not equal to this one by throwing IllegalStateException;
     * an accepted contact is only added to the in-memory list and nothing here saves it.
     */
    public void addContact(CustomerContact contact) throws SQLException {
        if (!contact.getCustomer().equals(this)) {
            throw new IllegalStateException();
        }

        getContacts().add(contact);
    }

    /**
     * Removes from the cached list only; a contact that is not in the list leaves it unchanged.
     */
    public void removeContact(CustomerContact contact) throws SQLException {
        getContacts().remove(contact);
    }

    /**
     * Offers the customer's own contact name and email first and then each cached contact to
     * addIfPossible, which decides what enters the collection; a new collection is built on each
     * call.
     */
    @JSON(include = false)
    public EmailContactCollection getEmailContacts() throws SQLException {
        EmailContactCollection contacts = new EmailContactCollection();
        contacts.addIfPossible(getContactName(), getEmail());
        for (CustomerContact customerContact : getContacts()) {
            contacts.addIfPossible(customerContact);
        }

        return contacts;
    }

    @DatabaseField(canBeNull = false, columnName = "address_land_registry_number")
    private String _addressLandRegistryNumber;

    @JSON(include = true)
    public String getAddressLandRegistryNumber() {
        return _addressLandRegistryNumber;
    }

    public void setAddressLandRegistryNumber(String addressLandRegistryNumber) {
        requestUpload(Properties.ADDRESS_LAND_REGISTRY_NUMBER, _addressLandRegistryNumber, _addressLandRegistryNumber = addressLandRegistryNumber);
    }


    @DatabaseField(canBeNull = false, columnName = "address_house_number")
    private String _addressHouseNumber;

    @JSON(include = true)
    public String getAddressHouseNumber() {
        return _addressHouseNumber;
    }

    public void setAddressHouseNumber(String addressHouseNumber) {
        requestUpload(Properties.ADDRESS_HOUSE_NUMBER, _addressHouseNumber, _addressHouseNumber = addressHouseNumber);
    }


    @DatabaseField(canBeNull = false, columnName = "dic")
    private String _dic;

    @JSON(include = true)
    public String getDIC() {
        return _dic;
    }

    public void setDIC(String value) {
        requestUpload(Properties.DIC, _dic, _dic = value);
    }


    @DatabaseField(canBeNull = false, columnName = "ico")
    private String _ico;

    @JSON(include = true)
    public String getICO() {
        return _ico;
    }

    public void setICO(String value) {
        requestUpload(Properties.IC, _ico, _ico = value);
    }


    @DatabaseField(canBeNull = false, columnName = "short_name")
    private String _shortName;

    @JSON(include = true)
    public String getShortName() {
        return _shortName;
    }

    public void setShortName(String value) {
        requestUpload(_shortName, value);
        _shortName = value;
    }


    @DatabaseField(canBeNull = false, columnName = "external_code")
    private String _externalCode;

    @JSON(include = true)
    public String getExternalCode() {
        return _externalCode;
    }

    public void setExternalCode(String value) {
        requestUpload(_externalCode, value);
        _externalCode = value;
    }


    @DatabaseField(canBeNull = false, columnName = "self_assigned_code")
    private String _selfAssignedCode;

    @JSON(include = true)
    public String getSelfAssignedCode() {
        return _selfAssignedCode;
    }

    public void setSelfAssignedCode(String value) {
        requestUpload(_selfAssignedCode, value);
        _selfAssignedCode = value;
    }


    @DatabaseField(canBeNull = true, columnName = "address_country_id", index = true)
    private UUID _addressCountryId;

    @JSON(include = true)
    public UUID getAddressCountryId() {
        return _addressCountryId;
    }

    /**
     * Country object and raw id setters write the same column and both report against
     * Properties.ADDRESS_COUNTRY.
     */
    public void setAddressCountry(Country value) {
        requestUpload(Properties.ADDRESS_COUNTRY, _addressCountryId, _addressCountryId = getNullableId(value));
    }

    public void setAddressCountryId(UUID addressCountryId) {
        requestUpload(Properties.ADDRESS_COUNTRY, _addressCountryId, _addressCountryId = addressCountryId);
    }

    @JSON(include = false)
    public Country getAddressCountry() {
        return getDao(Country.class).load(_addressCountryId);
    }

    @DatabaseField(canBeNull = false, columnName = "address_note")
    private String _addressNote;

    @JSON(include = true)
    public String getAddressNote() {
        return _addressNote;
    }

    public void setAddressNote(String addressNote) {
        requestUpload(_addressNote, addressNote);
        _addressNote = addressNote;
    }

    @DatabaseField(canBeNull = false, columnName = "invoice_name")
    private String _invoiceName;

    @JSON(include = true)
    public String getInvoiceName() {
        return _invoiceName;
    }

    public void setInvoiceName(String value) {
        requestUpload(Properties.INVOICE_NAME, _invoiceName, _invoiceName = value);
    }


    @DatabaseField(canBeNull = false, columnName = "invoice_code")
    private String _invoiceCode;

    @JSON(include = true)
    public String getInvoiceCode() {
        return _invoiceCode;
    }

    public void setInvoiceCode(String value) {
        requestUpload(_invoiceCode, value);
        _invoiceCode = value;
    }

    @DatabaseField(canBeNull = false, columnName = "invoice_street")
    private String _invoiceStreet;

    @JSON(include = true)
    public String getInvoiceStreet() {
        return _invoiceStreet;
    }

    public void setInvoiceStreet(String value) {
        requestUpload(Properties.INVOICE_STREET, _invoiceStreet, _invoiceStreet = value);
    }

    @DatabaseField(canBeNull = false, columnName = "invoice_land_registry_number")
    private String _invoiceLandRegistryNumber;

    @JSON(include = true)
    public String getInvoiceLandRegistryNumber() {
        return _invoiceLandRegistryNumber;
    }

    public void setInvoiceLandRegistryNumber(String invoiceLandRegistryNumber) {
        requestUpload(Properties.INVOICE_LAND_REGISTRY_NUMBER, _invoiceLandRegistryNumber, _invoiceLandRegistryNumber = invoiceLandRegistryNumber);
    }

    @DatabaseField(canBeNull = false, columnName = "invoice_house_number")
    private String _invoiceHouseNumber;

    @JSON(include = true)
    public String getInvoiceHouseNumber() {
        return _invoiceHouseNumber;
    }

    public void setInvoiceHouseNumber(String invoiceHouseNumber) {
        requestUpload(Properties.INVOICE_HOUSE_NUMBER, _invoiceHouseNumber, _invoiceHouseNumber = invoiceHouseNumber);
    }

    @DatabaseField(canBeNull = false, columnName = "invoice_city")
    private String _invoiceCity;

    @JSON(include = true)
    public String getInvoiceCity() {
        return _invoiceCity;
    }

    public void setInvoiceCity(String value) {
        requestUpload(Properties.INVOICE_CITY, _invoiceCity, _invoiceCity = value);
    }

    @DatabaseField(canBeNull = false, columnName = "invoice_zip")
    private String _invoiceZip;

    @JSON(include = true)
    public String getInvoiceZip() {
        return _invoiceZip;
    }

    public void setInvoiceZip(String value) {
        requestUpload(Properties.INVOICE_ZIP, _invoiceZip, _invoiceZip = value);
    }

    @DatabaseField(canBeNull = true, columnName = "invoice_country_id", index = true)
    private UUID _invoiceCountryId;

    @JSON(include = true)
    public UUID getInvoiceCountryId() {
        return _invoiceCountryId;
    }

    public void setInvoiceCountry(Country value) {
        requestUpload(Properties.INVOICE_COUNTRY, _invoiceCountryId, _invoiceCountryId = getNullableId(value));
    }

    public void setInvoiceCountryId(UUID invoiceCountryId) {
        requestUpload(Properties.INVOICE_COUNTRY, _invoiceCountryId, _invoiceCountryId = invoiceCountryId);
    }

    @JSON(include = false)
    public Country getInvoiceCountry() {
        return getDao(Country.class).load(_invoiceCountryId);
    }

    @DatabaseField(canBeNull = false, columnName = "is_invoice_address_same")
    private boolean _isInvoiceAddressSame;

    /**
     * The column is a primitive boolean, so the getter always returns TRUE or FALSE, never null.
     */
    @JSON(include = true)
    public Boolean getIsInvoiceAddressSame() {
        return _isInvoiceAddressSame;
    }

    /**
     * Passing null here throws NullPointerException when the Boolean is unboxed into the primitive
     * field.
     */
    public void setIsInvoiceAddressSame(Boolean isInvoiceAddressSame) {
        requestUpload(Properties.IS_INVOICE_ADDRESS_SAME, _isInvoiceAddressSame, _isInvoiceAddressSame = isInvoiceAddressSame);
    }

    @DatabaseField(canBeNull = false, columnName = "bank_account")
    private String _bankAccount;

    @JSON(include = true)
    public String getBankAccount() {
        return _bankAccount;
    }

    public void setBankAccount(String value) {
        requestUpload(Properties.BANK_ACCOUNT, _bankAccount, _bankAccount = value);
    }

    @DatabaseField(canBeNull = true, columnName = "bank_id", index = true)
    private UUID _bankId;

    @JSON(include = true)
    public UUID getBankId() {
        return _bankId;
    }

    /**
     * setBank reports the change against Properties.BANK, whereas setBankId below uses the
     * two-argument requestUpload with no property descriptor.
     */
    public void setBank(Bank value) {
        requestUpload(Properties.BANK, _bankId, _bankId = getNullableId(value));
    }

    public void setBankId(UUID value) {
        requestUpload(_bankId, _bankId = value);
    }

    @JSON(include = false)
    public Bank getBank() {
        return getDao(Bank.class).load(_bankId);
    }

    @DatabaseField(canBeNull = false, columnName = "fax")
    private String _fax;

    @JSON(include = true)
    public String getFax() {
        return _fax;
    }

    public void setFax(String value) {
        requestUpload(_fax, value);
        _fax = value;
    }


    @DatabaseField(canBeNull = true, columnName = "accessibility_id", index = true)
    private UUID _accessibilityId;

    @JSON(include = true)
    public UUID getAccessibilityId() {
        return _accessibilityId;
    }

    public void setAccessibility(CustomerAccessibility value) {
        requestUpload(_accessibilityId, _accessibilityId = getNullableId(value));
    }

    public void setAccessibilityId(UUID value) {
        requestUpload(_accessibilityId, _accessibilityId = value);
    }

    @JSON(include = false)
    public CustomerAccessibility getAccessibility() {
        return getDao(CustomerAccessibility.class).load(_accessibilityId);
    }

    /**
     * Held as a Boolean object although the column is declared non-null; the constructor sets
     * false and updateProperties copies whatever the server value parses to.
     */
    @DatabaseField(canBeNull = false, columnName = "is_wholesaler")
    private Boolean _isWholesaler;

    @JSON(include = true)
    public Boolean getIsWholesaler() {
        return _isWholesaler;
    }

    public void setIsWholesaler(Boolean value) {
        requestUpload(_isWholesaler, value);
        _isWholesaler = value;
    }

    @DatabaseField(canBeNull = false, columnName = "is_direct_order_allowed")
    private Boolean _isDirectOrderAllowed;

    @JSON(include = true)
    public Boolean getIsDirectOrderAllowed() {
        return _isDirectOrderAllowed;
    }

    public void setIsDirectOrderAllowed(Boolean value) {
        requestUpload(_isDirectOrderAllowed, value);
        _isDirectOrderAllowed = value;
    }

    @DatabaseField(canBeNull = false, columnName = "is_transfer_order_allowed")
    private Boolean _isTransferOrderAllowed;

    @JSON(include = true)
    public Boolean getIsTransferOrderAllowed() {
        return _isTransferOrderAllowed;
    }

    public void setIsTransferOrderAllowed(Boolean value) {
        requestUpload(_isTransferOrderAllowed, value);
        _isTransferOrderAllowed = value;
    }


    @DatabaseField(canBeNull = true, columnName = "cash_desk_count")
    private Integer _cashDeskCount;

    @JSON(include = true)
    public Integer getCashDeskCount() {
        return _cashDeskCount;
    }

    public void setCashDeskCount(Integer value) {
        requestUpload(_cashDeskCount, value);
        _cashDeskCount = value;
    }


    @DatabaseField(canBeNull = true, columnName = "cash_stands_count")
    private Integer _cashStandsCount;

    @JSON(include = true)
    public Integer getCashStandsCount() {
        return _cashStandsCount;
    }

    public void setCashStandsCount(Integer value) {
        requestUpload(_cashStandsCount, value);
        _cashStandsCount = value;
    }


    @DatabaseField(canBeNull = true, columnName = "store_size_id", index = true)
    private UUID _storeSizeId;

    @JSON(include = true)
    public UUID getStoreSizeId() {
        return _storeSizeId;
    }

    public void setStoreSize(CustomerStoreSize value) {
        requestUpload(_storeSizeId, _storeSizeId = getNullableId(value));
    }

    public void setStoreSizeId(UUID value) {
        requestUpload(_storeSizeId, _storeSizeId = value);
    }

    @JSON(include = false)
    public CustomerStoreSize getStoreSize() {
        return getDao(CustomerStoreSize.class).load(_storeSizeId);
    }


    @DatabaseField(canBeNull = true, columnName = "is_in_loyalty_program")
    private Boolean _isInLoyaltyProgram;

    @JSON(include = true)
    public Boolean getIsInLoyaltyProgram() {
        return _isInLoyaltyProgram;
    }

    public void setIsInLoyaltyProgram(Boolean value) {
        requestUpload(_isInLoyaltyProgram, value);
        _isInLoyaltyProgram = value;
    }


    @DatabaseField(canBeNull = true, columnName = "is_loyalty_fulfilled")
    private Boolean _isLoyaltyFulfilled;

    @JSON(include = true)
    public Boolean getIsLoyaltyFulfilled() {
        return _isLoyaltyFulfilled;
    }

    public void setIsLoyaltyFulfilled(Boolean value) {
        requestUpload(_isLoyaltyFulfilled, value);
        _isLoyaltyFulfilled = value;
    }


    @DatabaseField(canBeNull = true, columnName = "district_id", index = true)
    private UUID _districtId;

    @JSON(include = true)
    public UUID getDistrictId() {
        return _districtId;
    }

    public void setDistrict(District value) {
        requestUpload(_districtId, _districtId = getNullableId(value));
    }

    public void setDistrictId(UUID value) {
        requestUpload(_districtId, _districtId = value);
    }

    @JSON(include = false)
    public District getDistrict() {
        return getDao(District.class).load(_districtId);
    }


    @DatabaseField(canBeNull = true, columnName = "customer_relation_id", index = true)
    private UUID _relationId;

    @JSON(include = true)
    public UUID getRelationId() {
        return _relationId;
    }

    public void setRelation(CustomerRelation value) {
        requestUpload(_relationId, _relationId = getNullableId(value));
    }

    public void setRelationId(UUID value) {
        requestUpload(_relationId, _relationId = value);
    }

    @JSON(include = false)
    public CustomerRelation getRelation() {
        return getDao(CustomerRelation.class).load(_relationId);
    }


    /**
     * Per-instance cache of the optimisation record; it starts null and is filled once by
     * getOptimization.
     */
    private ICustomerOptimization _optimization = null;

    /**
     * Loads this customer's CustomerOptimization rows on the first call and keeps the first one.
     * With no rows a NullCustomerOptimization is stored instead, so callers such as
     * getLastVisitDate and getLastRealizedVisitDate can call methods on the result without a null
     * check, and the query is not repeated.
     */
    @JSON(include = false)
    public ICustomerOptimization getOptimization() {
        if (_optimization == null) {
            CustomerOptimizationFilter filter = new CustomerOptimizationFilter();
            filter.customerId = getId();

            List<CustomerOptimization> fld = getDao(CustomerOptimization.class).getByFilter(filter);
            if (fld.size() == 0) {
                _optimization = new NullCustomerOptimization();
            } else {
                _optimization = fld.get(0);
            }
        }

        return _optimization;
    }


    /**
     * Set true by the building constructor and by updateFromJson through the literal passed to
     * updateProperties; its getter is excluded from JSON output.
     */
    @DatabaseField(canBeNull = false, columnName = "row_is_allowed")
    private boolean _rowIsAllowed;

    @JSON(include = false)
    public boolean getRowIsAllowed() {
        return _rowIsAllowed;
    }

    public void setRowIsAllowed(boolean value) {
        requestUpload(_rowIsAllowed, value);
        _rowIsAllowed = value;
    }

    @DatabaseField(canBeNull = true, columnName = "due_period_id")
    private UUID _duePeriodId;

    @JSON(include = true)
    public UUID getDuePeriodId() {
        return _duePeriodId;
    }

    public void setDuePeriod(DuePeriod value) {
        requestUpload(_duePeriodId, _duePeriodId = getNullableId(value));
    }

    public void setDuePeriodId(UUID value) {
        requestUpload(_duePeriodId, _duePeriodId = value);
    }

    @JSON(include = false)
    public DuePeriod getDuePeriod() {
        return getDao(DuePeriod.class).load(_duePeriodId);
    }


    @DatabaseField(canBeNull = true, columnName = "payment_mode_id")
    private UUID _paymentModeId;

    @JSON(include = true)
    public UUID getPaymentModeId() {
        return _paymentModeId;
    }

    public void setPaymentMode(PaymentMode value) {
        requestUpload(_paymentModeId, _paymentModeId = getNullableId(value));
    }

    public void setPaymentModeId(UUID value) {
        requestUpload(_paymentModeId, _paymentModeId = value);
    }

    @JSON(include = false)
    public PaymentMode getPaymentMode() {
        return getDao(PaymentMode.class).load(_paymentModeId);
    }


    @DatabaseField(canBeNull = false, columnName = "web_page_address")
    private String _webPageAddress;

    @JSON(include = true)
    public String getWebPageAddress() {
        return _webPageAddress;
    }

    public void setWebPageAddress(String value) {
        requestUpload(_webPageAddress, value);
        _webPageAddress = value;
    }

    private EntityCollection<Receipt> _invoices = null;

    /**
     * Queries receipts of type INVOICE for this customer, excluding the DISCARDED state and
     * filtered on the paid flag given as isPaid, and wraps them in an EntityCollection.
     */
    @JSON(include = false)
    public EntityCollection<Receipt> getInvoices(Boolean isPaid) {
        if (_invoices == null) {
            ReceiptFilter filter = new ReceiptFilter();
            filter.customerId = getId();
            filter.type = ReceiptType.INVOICE;
            filter.isPaid = isPaid;
            filter.notState = ReceiptState.DISCARDED;
            _invoices = new EntityCollection<Receipt>(getDao(Receipt.class).getByFilter(filter));
        }
        return _invoices;
    }


    private List<ServicePeriod> _servicePeriods;

    /**
     * Active service periods of this customer, loaded on the first call and kept in
     * _servicePeriods afterwards.
     */
    @JSON(include = false)
    public List<ServicePeriod> getServicePeriods() {
        if (_servicePeriods == null) {
            ServicePeriodFilter filter = new ServicePeriodFilter();
            filter.customerId = getId();
            filter.state = EntityState.Active;
            _servicePeriods = getDao(ServicePeriod.class).getByFilter(filter);
        }

        return _servicePeriods;
    }

    /**
     * Returns the period for the given weekday; when none exists a new one is created, saved
     * immediately and appended to the cached list, so repeated calls for the same day return the
     * same object. The direct use of _servicePeriods relies on getServicePeriods having filled it
     * in the loop above.
     */
    @JSON(include = false)
    public ServicePeriod getServicePeriod(WeekDay day) {
        for (ServicePeriod period : getServicePeriods()) {
            if (period.getWeekDay() == day) {
                return period;
            }
        }

        ServicePeriod newPeriod = new ServicePeriod(this, day);
        newPeriod.save();
        _servicePeriods.add(newPeriod);
        return newPeriod;
    }

    private CustomerSeasonCollection _seasons;

    /**
     * Seasons come from the constructor for a new customer; otherwise the first call builds a
     * collection of active seasons through a filter on this customer's id.
     */
    @JSON(include = false)
    public CustomerSeasonCollection getSeasons() {
        if (_seasons == null) {
            CustomerSeasonFilter filter = new CustomerSeasonFilter();
            filter.customerId = getId();
            filter.state = EntityState.Active;
            _seasons = new CustomerSeasonCollection(filter);
        }

        return _seasons;
    }

    /**
     * Finds the season for a month, or creates, saves and caches a new one, so a missing month is
     * filled in on first access.
     */
    @JSON(include = false)
    public CustomerSeason getSeason(MonthName month) {
        for (CustomerSeason season : getSeasons()) {
            if (season.getMonthValue() == month) {
                return season;
            }
        }

        CustomerSeason newSeason = new CustomerSeason(this, month);
        newSeason.save();
        _seasons.add(newSeason);
        return newSeason;
    }

    @DatabaseField(canBeNull = false, columnName = "iban")
    private String _iban;

    @JSON(include = true)
    public String getIban() {
        return _iban;
    }

    public void setIban(String value) {
        requestUpload(Properties.IBAN, _iban, _iban = value);
    }


    /**
     * No setter exists for this flag; only updateProperties writes it, and the JSON output omits
     * it while the simple-tax-receipt flag below is included.
     */
    @DatabaseField(canBeNull = false, columnName = "is_invoice_sale_allowed")
    private boolean _isInvoiceSaleAllowed;

    @JSON(include = false)
    public boolean getIsInvoiceSaleAllowed() {
        return _isInvoiceSaleAllowed;
    }

    @DatabaseField(canBeNull = false, columnName = "is_simple_tax_receipt_allowed")
    private boolean _isSimpleTaxReceiptAllowed;

    @JSON(include = true)
    public boolean getIsSimpleTaxReceiptAllowed() {
        return _isSimpleTaxReceiptAllowed;
    }

    /**
     * Marks whether the row holds the full content; true for customers built on the device and for
     * rows passed through updateFromJson, with no setter to change it.
     */
    @DatabaseField(canBeNull = false, columnName = "row_full_content_loaded")
    private boolean _rowFullContentLoaded;

    @JSON(include = false)
    public boolean isFullContentLoaded() {
        return _rowFullContentLoaded;
    }

    /**
     * Nullable decimal stored through SfaDecimalType; a null value means no minimum is recorded
     * for the customer.
     */
    @DatabaseField(canBeNull = true, columnName = "direct_order_min_allowed_total_price_without_vat",
            persisterClass = SfaDecimalType.class)
    private SfaDecimal _directOrderMinAllowedTotalPriceWithoutVAT;

    @JSON(include = true)
    public SfaDecimal getDirectOrderMinAllowedTotalPriceWithoutVAT() {
        return _directOrderMinAllowedTotalPriceWithoutVAT;
    }

    public void setDirectOrderMinAllowedTotalPriceWithoutVAT(
            SfaDecimal value) {
        requestUpload(_directOrderMinAllowedTotalPriceWithoutVAT, value);
        _directOrderMinAllowedTotalPriceWithoutVAT = value;
    }


    @DatabaseField(canBeNull = true, columnName = "credit_limit", persisterClass = SfaDecimalType.class)
    private SfaDecimal _creditLimit;

    @JSON(include = true)
    public SfaDecimal getCreditLimit() {
        return _creditLimit;
    }

    public void setCreditLimit(SfaDecimal value) {
        requestUpload(_creditLimit, value);
        _creditLimit = value;
    }

    /**
     * Stored through SfaEnumType and declared non-null; the building constructor defaults it to
     * CREATE_DATE.
     */
    @DatabaseField(canBeNull = false, columnName = "prices_decisive_date",
            persisterClass = SfaEnumType.class)
    private CustomerPricesDecisiveDate _pricesDecisiveDate;

    @JSON(include = true)
    public CustomerPricesDecisiveDate getPricesDecisiveDate() {
        return _pricesDecisiveDate;
    }

    public void setPricesDecisiveDate(CustomerPricesDecisiveDate value) {
        requestUpload(_pricesDecisiveDate, _pricesDecisiveDate = value);
    }


    @DatabaseField(canBeNull = false, columnName = "facebook_user_name")
    private String _facebookUserName;

    @JSON(include = true)
    public String getFacebookUserName() {
        return _facebookUserName;
    }

    public void setFacebookUserName(String value) {
        requestUpload(_facebookUserName, _facebookUserName = value);
    }


    @DatabaseField(canBeNull = false, columnName = "instagram_user_name")
    private String _instagramUserName;

    @JSON(include = true)
    public String getInstagramUserName() {
        return _instagramUserName;
    }

    public void setInstagramUserName(String value) {
        requestUpload(_instagramUserName, _instagramUserName = value);
    }

    @DatabaseField(canBeNull = true, columnName = "volume_category_id")
    private UUID volumeCategoryId;

    @JSON(include = true)
    public UUID getVolumeCategoryId() {
        return volumeCategoryId;
    }

    @JSON(include = false)
    public CustomerVolumeCategory getVolumeCategory() {
        return getDao(CustomerVolumeCategory.class).load(volumeCategoryId);
    }

    public void setVolumeCategoryId(UUID value) {
        requestUpload(volumeCategoryId, volumeCategoryId = value);

    }

    @DatabaseField(canBeNull = false, columnName = "is_vat_payer")
    private boolean _isVATPayer;

    @JSON(include = true)
    public boolean getIsVATPayer() {
        return _isVATPayer;
    }

    public void setIsVATPayer(boolean value) {
        requestUpload(_isVATPayer, _isVATPayer = value);

    }

    /**
     * The annotation sets no canBeNull, so ORMLite's default allows null; updateFromJson writes
     * this field directly after updateProperties, outside the long positional call.
     */
    @DatabaseField(columnName = "processed_to_erp_datetime")
    private Date processedToErpDatetime;

    @JSON(include = true)
    public Date getProcessedToErpDatetime() {
        return processedToErpDatetime;
    }

    public void setProcessedToErpDatetime(Date value) {
        requestUpload(processedToErpDatetime, processedToErpDatetime = value);
    }

    @DatabaseField(columnName = "discount_group_id")
    private UUID discountGroupId;

    @JSON(include = true)
    public UUID getDiscountGroupId() {
        return discountGroupId;
    }

    @JSON(include = false)
    public CustomerDiscountGroup getDiscountGroup() {
        return getDao(CustomerDiscountGroup.class).load(discountGroupId);
    }

    public void setDiscountGroupId(UUID value) {
        requestUpload(discountGroupId, discountGroupId = value);
    }

    /**
     * Copies a server JSON object into this instance: the id first, then all mapped columns
     * through updateProperties, then the two fields that updateProperties does not take. No
     * requestUpload call happens here, so these values are not reported as local changes.
     */
    @Override
    public void updateFromJson(JSONObject object) throws JSONException, SQLException, SfaException {
        // Id is required: getString throws JSONException when "Id" is missing, and UUID.fromString
        // throws on a malformed value before any other field changes.
        this.setId(UUID.fromString(object.getString("Id")));
        // isMandatory holds false and isOptional holds true, so every JsonUtility call below
        // receives one of these two literal flags; what each flag does is decided inside
        // JsonUtility.
        @SuppressWarnings("unused")
        boolean isMandatory = false, isOptional = true;
        // The argument order must match the updateProperties parameter list exactly; many
        // neighbouring parameters share a type, so a swapped pair compiles and silently stores
        // values in the wrong fields. The two bare true literals fill rowIsAllowed and
        // rowFullContentLoaded, and LastVisitDate is parsed with getDateFromAspJson only when the
        // key is not JSON null.
        this.updateProperties(
                JsonUtility.GetEnum(object, "State", isMandatory, CustomerState.class),
                JsonUtility.GetString(object, "Code"),
                JsonUtility.GetString(object, "Name"),
                JsonUtility.GetString(object, "Comment"),
                JsonUtility.GetString(object, "AddressStreet"),
                JsonUtility.GetString(object, "AddressCity"),
                JsonUtility.GetString(object, "AddressZip"),
                JsonUtility.GetString(object, "ContactName"),
                JsonUtility.GetString(object, "Phone"),
                JsonUtility.GetString(object, "Email"),
                JsonUtility.GetEnum(object, "LocationSource", isMandatory, LocationSourceType.class),
                JsonUtility.GetSfaDecimal(object, "Longitude", isOptional),
                JsonUtility.GetSfaDecimal(object, "Latitude", isOptional),
                JsonUtility.GetUUID(object, "TypeId", isOptional),
                JsonUtility.GetUUID(object, "SegmentId", isOptional),
                JsonUtility.GetUUID(object, "ChainId", isOptional),
                JsonUtility.GetUUID(object, "NetworkId", isOptional),
                JsonUtility.GetUUID(object, "DistributorId", isOptional),
                JsonUtility.GetSfaDecimal(object, "InvoiceRabat", isMandatory),
                JsonUtility.GetInteger(object, "VisitFrequency", isOptional),
                JsonUtility.GetUUID(object, "AreaId", isOptional),
                JsonUtility.GetUUID(object, "PrimaryPhotoId", isOptional),
                !object.isNull("LastVisitDate") ? DateUtils.getDateFromAspJson(object.getString("LastVisitDate")) : null,
                JsonUtility.GetString(object, "AddressLandRegistryNumber"),
                JsonUtility.GetString(object, "AddressHouseNumber"),
                JsonUtility.GetString(object, "DIC"),
                JsonUtility.GetString(object, "ICO"),
                JsonUtility.GetString(object, "ShortName"),
                JsonUtility.GetString(object, "ExternalCode"),
                JsonUtility.GetString(object, "SelfAssignedCode"),
                JsonUtility.GetUUID(object, "AddressCountryId", isOptional),
                JsonUtility.GetString(object, "AddressNote"),
                JsonUtility.GetString(object, "InvoiceName"),
                JsonUtility.GetString(object, "InvoiceCode"),
                JsonUtility.GetString(object, "InvoiceStreet"),
                JsonUtility.GetString(object, "InvoiceLandRegistryNumber"),
                JsonUtility.GetString(object, "InvoiceHouseNumber"),
                JsonUtility.GetString(object, "InvoiceCity"),
                JsonUtility.GetString(object, "InvoiceZip"),
                JsonUtility.GetUUID(object, "InvoiceCountryId", isOptional),
                JsonUtility.GetBoolean(object, "IsInvoiceAddressSame", isMandatory),
                JsonUtility.GetString(object, "BankAccount"),
                JsonUtility.GetUUID(object, "BankId", isOptional),
                JsonUtility.GetString(object, "Fax"),
                JsonUtility.GetUUID(object, "AccessibilityId", isOptional),
                JsonUtility.GetBoolean(object, "IsWholesaler", isMandatory),
                JsonUtility.GetBoolean(object, "IsDirectOrderAllowed", isMandatory),
                JsonUtility.GetInteger(object, "CashDeskCount", isOptional),
                JsonUtility.GetInteger(object, "CashStandsCount", isOptional),
                JsonUtility.GetUUID(object, "StoreSizeId", isOptional),
                JsonUtility.GetBoolean(object, "IsInLoyaltyProgram", isOptional),
                JsonUtility.GetBoolean(object, "IsLoyaltyFulfilled", isOptional),
                JsonUtility.GetUUID(object, "DistrictId", isOptional),
                JsonUtility.GetUUID(object, "CustomerRelationId", isOptional),
                true,
                JsonUtility.GetUUID(object, "DuePeriodId", isOptional),
                JsonUtility.GetUUID(object, "PaymentModeId", isOptional),
                JsonUtility.GetString(object, "WebPageAddress"),
                JsonUtility.GetString(object, "IBAN"),
                JsonUtility.GetBoolean(object, "IsInvoiceSaleAllowed", isMandatory),
                JsonUtility.GetBoolean(object, "IsSimpleTaxReceiptAllowed", isMandatory),
                true,
                JsonUtility.GetSfaDecimal(object, "DirectOrderMinAllowedTotalPriceWithoutVAT",
                        isOptional),
                JsonUtility.GetBoolean(object, "IsTransferOrderAllowed", isMandatory),
                JsonUtility.GetSfaDecimal(object, "CreditLimit", isOptional),
                JsonUtility.GetEnum(object, "PricesDecisiveDate", isMandatory, CustomerPricesDecisiveDate.class),
                JsonUtility.GetString(object, "FacebookUserName"),
                JsonUtility.GetString(object, "InstagramUserName"),
                JsonUtility.GetUUID(object, "VolumeCategoryId", isOptional),
                JsonUtility.GetBoolean(object, "IsVATPayer", isMandatory)
        );
        // The JSON key here is spelled "ProcessedToERPDatetime", with ERP in capitals, unlike the
        // Java field name.
        this.processedToErpDatetime = JsonUtility.GetDate(object, "ProcessedToERPDatetime",
                isOptional);
        this.discountGroupId = JsonUtility.GetUUID(object, "DiscountGroupId", isOptional);
    }

    /**
     * Assigns every listed column directly from its positional argument, bypassing requestUpload,
     * so no change is reported. Primitive boolean parameters cannot carry null, while Boolean ones
     * pass null straight into the fields.
     */
    public void updateProperties(CustomerState state, String code, String name, String comment,
            String addressStreet, String addressCity,
            String addressZip, String contactName, String phone, String email,
            LocationSourceType locationSource,
            SfaDecimal longitude, SfaDecimal latitude, UUID typeId, UUID segmentId, UUID chainId,
            UUID networkId, UUID distributorId,
            SfaDecimal invoiceRabat, Integer visitFrequency, UUID areaId, UUID primaryPhotoId,
            Date lastVisitDate, String addressLandRegistryNumber,
            String addressHouseNumber, String dIC, String ICO, String shortName, String externalCode,
            String selfAssignedCode,
            UUID addressCountryId, String addressNote, String invoiceName, String invoiceCode,
            String invoiceStreet,
            String invoiceLandRegistryNumber, String invoiceHouseNumber, String invoiceCity,
            String invoiceZip,
            UUID invoiceCountryId, boolean isInvoiceAddressSame, String bankAccount, UUID bankId,
            String fax,
            UUID accessibilityId, Boolean isWholesaler, Boolean isDirectOrderAllowed,
            Integer cashDeskCount, Integer cashStandsCount,
            UUID storeSizeId, Boolean isInLoyaltyProgram, Boolean isLoyaltyFulfilled,
            UUID districtId, UUID relationId,
            boolean rowIsAllowed, UUID duePeriodId, UUID paymentModeId, String webPageAddress,
            String iban,
            boolean isInvoiceSaleAllowed, boolean isSimpleTaxReceiptAllowed,
            boolean rowFullContentLoaded,
            SfaDecimal directOrderMinAllowedTotalPriceWithoutVAT, boolean isTransferOrderAllowed,
            SfaDecimal creditLimit, CustomerPricesDecisiveDate pricesDecisiveDate,
            String facebookUserName, String instagramUserName,
            UUID volumeCategoryId, boolean isVATPayer) {
        this._state = state;
        this._code = code;
        this._name = name;
        this._comment = comment;
        this._street = addressStreet;
        this._city = addressCity;
        this._zip = addressZip;
        this._contactName = contactName;
        this._phone = phone;
        this._email = email;
        this._locationSource = locationSource;
        this._longitude = longitude;
        this._latitude = latitude;
        this._typeId = typeId;
        this._segmentId = segmentId;
        this._chainId = chainId;
        this._networkId = networkId;
        this._distributorId = distributorId;
        this._invoiceRabat = invoiceRabat;
        this._visitFrequency = visitFrequency;
        this._areaId = areaId;
        this._primaryPhotoId = primaryPhotoId;
        this._lastVisitDate = lastVisitDate;
        this._addressLandRegistryNumber = addressLandRegistryNumber;
        this._addressHouseNumber = addressHouseNumber;
        this._dic = dIC;
        this._ico = ICO;
        this._shortName = shortName;
        this._externalCode = externalCode;
        this._selfAssignedCode = selfAssignedCode;
        this._addressCountryId = addressCountryId;
        this._addressNote = addressNote;
        this._invoiceName = invoiceName;
        this._invoiceCode = invoiceCode;
        this._invoiceStreet = invoiceStreet;
        this._invoiceLandRegistryNumber = invoiceLandRegistryNumber;
        this._invoiceHouseNumber = invoiceHouseNumber;
        this._invoiceCity = invoiceCity;
        this._invoiceZip = invoiceZip;
        this._invoiceCountryId = invoiceCountryId;
        this._isInvoiceAddressSame = isInvoiceAddressSame;
        this._bankAccount = bankAccount;
        this._bankId = bankId;
        this._fax = fax;
        this._accessibilityId = accessibilityId;
        this._isWholesaler = isWholesaler;
        this._isDirectOrderAllowed = isDirectOrderAllowed;
        this._cashDeskCount = cashDeskCount;
        this._cashStandsCount = cashStandsCount;
        this._storeSizeId = storeSizeId;
        this._isInLoyaltyProgram = isInLoyaltyProgram;
        this._isLoyaltyFulfilled = isLoyaltyFulfilled;
        this._districtId = districtId;
        this._relationId = relationId;
        this._rowIsAllowed = rowIsAllowed;
        this._duePeriodId = duePeriodId;
        this._paymentModeId = paymentModeId;
        this._webPageAddress = webPageAddress;
        this._iban = iban;
        this._isInvoiceSaleAllowed = isInvoiceSaleAllowed;
        this._isSimpleTaxReceiptAllowed = isSimpleTaxReceiptAllowed;
        this._rowFullContentLoaded = rowFullContentLoaded;
        this._directOrderMinAllowedTotalPriceWithoutVAT = directOrderMinAllowedTotalPriceWithoutVAT;
        this._isTransferOrderAllowed = isTransferOrderAllowed;
        this._creditLimit = creditLimit;
        this._pricesDecisiveDate = pricesDecisiveDate;
        this._facebookUserName = facebookUserName;
        this._instagramUserName = instagramUserName;
        this.volumeCategoryId = volumeCategoryId;
        this._isVATPayer = isVATPayer;
    }

    /**
     * After an upload completes the entity is marked as not changed, so earlier requestUpload
     * notifications are no longer outstanding.
     */
    @Override
    public void finishUpload() {
        this.setNotChanged();
    }

    /**
     * Sorts customers by name with a Collator for the default locale, fetched on each comparison,
     * so ordering follows locale rules rather than plain character codes; a null name is passed to
     * Collator.compare as is.
     */
    public static Comparator<Customer> nameComparator = new Comparator<Customer>() {
        @Override
        public int compare(Customer customer1, Customer customer2) {
            return Collator.getInstance().compare(customer1.getName(), customer2.getName());
        }
    };


    /**
     * Queries active presentations in PRESENTATION mode valid on the given date and area that have
     * this customer in scope, then sorts them by Presentation.nameComparator; the result is built
     * fresh on every call.
     */
    @JSON(include = false)
    public List<Presentation> getPresentations(SfaDate onDate, UUID areaId) {
        PresentationFilter filter = new PresentationFilter();
        filter.state = EntityState.Active;
        filter.date = onDate;
        filter.areaId = areaId;
        filter.mode = PresentationMode.PRESENTATION;
        filter.customerIdInScope = this.getId();

        List<Presentation> fld = (getDao(Presentation.class).getByFilter(filter));
        Collections.sort(fld, Presentation.nameComparator);
        return fld;
    }

    /**
     * Same query as getPresentations except the mode is DOCUMENT, with the same sort by name.
     */
    @JSON(include = false)
    public List<Presentation> getDocuments(SfaDate onDate, UUID areaId) {
        PresentationFilter filter = new PresentationFilter();
        filter.state = EntityState.Active;
        filter.date = onDate;
        filter.areaId = areaId;
        filter.mode = PresentationMode.DOCUMENT;
        filter.customerIdInScope = this.getId();

        List<Presentation> fld = (getDao(Presentation.class).getByFilter(filter));
        Collections.sort(fld, Presentation.nameComparator);
        return fld;
    }

    /**
     * The DAO query narrows to scenarios with this customer in scope and mobile realisation
     * enabled; the loop then keeps only those that are ACTIVE, match the related activity type and
     * pass the area scope check.
     */
    @JSON(include = false)
    public List<Scenario> getScenarios(UUID relatedActivityTypeId, UUID areaId) {
        ScenarioFilter filter = new ScenarioFilter();
        filter.customerIdInScope = this.getId();
        filter.enableRealizationOnMobileClient = true;
        List<Scenario> scenariosRead = (getDao(Scenario.class).getByFilter(filter));
        List<Scenario> scenarios = new ArrayList<Scenario>();
        for (Scenario sc : scenariosRead) {
            // checkAreaScope compares the scenario's assigned areas with the requested area; its
            // rule lives in OrgUnitSetMember.
            if (sc.getState().equals(ScenarioState.ACTIVE)
                    && sc.getRelatedActivityTypeId().equals(relatedActivityTypeId)
                    && OrgUnitSetMember.checkAreaScope(sc.getAssignedToAreasId(), areaId)) {
                scenarios.add(sc);
            }
        }
        return scenarios;
    }

    /**
     * Cached ids of the customer's active areas, filled once by getAreaIds; isEditable depends on
     * it.
     */
    private List<UUID> _areaIds;

    /**
     * Builds the list from active CustomerArea links on the first call; later calls return that
     * same list even if links change in the database, and a customer with no links yields an empty
     * list, not null.
     */
    @JSON(include = false)
    public List<UUID> getAreaIds() {
        if (_areaIds == null) {
            List<UUID> areaIds = new ArrayList<UUID>();
            CustomerAreaFilter filter = new CustomerAreaFilter();
            filter.state = EntityState.Active;
            filter.customerUid = this.getId();
            List<CustomerArea> customerAreas = getDao(CustomerArea.class).getByFilter(filter);
            for (CustomerArea customerArea : customerAreas) {
                areaIds.add(customerArea.getAreaUid());
            }
            _areaIds = areaIds;
        }

        return _areaIds;
    }

    /**
     * Cached OrgUnit objects for the active area links, filled once by getAreas.
     */
    private List<OrgUnit> _areas;

    /**
     * Loads each linked OrgUnit through the DAO one by one; links whose unit cannot be loaded are
     * skipped, so this list can be shorter than getAreaIds.
     */
    @JSON(include = false)
    public List<OrgUnit> getAreas() {
        if (_areas == null) {
            List<OrgUnit> areas = new ArrayList<OrgUnit>();
            CustomerAreaFilter filter = new CustomerAreaFilter();
            filter.state = EntityState.Active;
            filter.customerUid = this.getId();
            List<CustomerArea> customerAreas = getDao(CustomerArea.class).getByFilter(filter);
            for (CustomerArea customerArea : customerAreas) {
                OrgUnit area = getDao(OrgUnit.class).load(customerArea.getAreaUid());
                if (area != null)
                    areas.add(area);
            }
            _areas = areas;
        }

        return _areas;
    }

    /**
     * Catalogues with this customer in scope, sorted by priority in the query, are filtered in
     * memory to active ones whose validity window contains today.
     */
    @JSON(include = false)
    public List<SkuCatalogue> getSkuCatalogues() {
        SkuCatalogueFilter filter = new SkuCatalogueFilter();
        filter.customerIdInScope = this.getId();
        filter.sorting = SkuCatalogueFilter.getSortingByPriority();

        List<SkuCatalogue> fld = (getDao(SkuCatalogue.class).getByFilter(filter));
        List<SkuCatalogue> filtered = new ArrayList<SkuCatalogue>();
        for (SkuCatalogue cat : fld) {
            if (!cat.getState().equals(EntityState.Active))
                continue;

            // Bounds are inclusive: a catalogue valid from today compares as 0 and is kept, one
            // starting tomorrow compares above 0 and is dropped. A null validFrom means no lower
            // bound.
            if ((cat.getValidFrom() != null) && (cat.getValidFrom().compareTo(SfaDate.getToday()) > 0))
                continue;

            // A catalogue whose validTo was yesterday compares below 0 and is dropped; one ending
            // today is kept, and a null validTo means no upper bound.
            if ((cat.getValidTo() != null) && (cat.getValidTo().compareTo(SfaDate.getToday()) < 0))
                continue;

            filtered.add(cat);
        }

        return filtered;
    }

    /**
     * Collects the parent ids whose trigger traces matter: each target with RECURRENCE or ONE_TIME
     * mode, plus its questionnaire when that is loaded and itself has one of those modes. The
     * returned collection reads traces for those parents limited to this customer and the given
     * area.
     */
    @JSON(include = false)
    private EntityCollection<SchedulingTriggerSfaTrace> getSchedulingTriggerSfaTraces(
            List<BusinessTarget> businessTargets,
            UUID areaId) {
        List<UUID> parentIds = new ArrayList<UUID>();
        for (BusinessTarget businessTarget : businessTargets) {
            if (businessTarget.getRecurrenceMode().equals(RecurrenceMode.RECURRENCE)
                    || businessTarget.getRecurrenceMode().equals(RecurrenceMode.ONE_TIME)) {
                parentIds.add(businessTarget.getId());
            }
            // The questionnaire is loaded for every target regardless of the target's own mode, so
            // a questionnaire can add its id even when the target does not.
            Questionnaire questionnaire = getDao(Questionnaire.class).load(businessTarget.getQuestionnaireId());
            if ((questionnaire != null)
                    && (questionnaire.getRecurrenceMode().equals(RecurrenceMode.RECURRENCE) || questionnaire
                            .getRecurrenceMode().equals(RecurrenceMode.ONE_TIME))) {
                parentIds.add(questionnaire.getId());
            }
        }

        SchedulingTriggerSfaTraceFilter traceFilter = new SchedulingTriggerSfaTraceFilter();
        traceFilter.parentIds = parentIds;
        traceFilter.areaId = areaId;
        traceFilter.customerId = getId();

        return new EntityCollection<SchedulingTriggerSfaTrace>(SfaApp.getInstance().getDao(
                SchedulingTriggerSfaTrace.class), traceFilter);
    }

    /**
     * Loads active business targets for today with this customer in scope and the given area. With
     * filterByTriggers false they are returned as loaded; otherwise each target is kept or dropped
     * by the rules in the loop below.
     */
    @JSON(include = false)
    public List<BusinessTarget> getBusinesssTargets(boolean filterByTriggers, UUID areaId) {
        BusinessTargetFilter filter = new BusinessTargetFilter();
        filter.state = EntityState.Active;
        filter.customerIdInScope = this.getId();
        filter.date = SfaDate.getToday();
        filter.areaId = areaId;

        List<BusinessTarget> fld = (BusinessTarget.getDao().getByFilter(filter));

        if (filterByTriggers) {
            List<BusinessTarget> resultFld = new ArrayList<BusinessTarget>();

            // Traces are fetched once for all loaded targets and passed to findRelatedTrace for
            // each recurring target, so no trace query runs inside the loop.
            EntityCollection<SchedulingTriggerSfaTrace> traceFld = getSchedulingTriggerSfaTraces(fld, areaId);

            for (BusinessTarget businessTarget : fld) {
                boolean add = true;

                //check ActivityBusinessTarget if already fulfilled for one time BusinessTarget
                if (businessTarget.getRecurrenceMode().equals(RecurrenceMode.ONE_TIME) && !businessTarget.getIsVisibleInActivityIfCheckDone()) {
                    // For a one-time target that is hidden once done, any active fulfilled
                    // ActivityBusinessTarget whose activity belongs to this customer removes the
                    // target; rows for other customers or with no activity or customer id are
                    // ignored.
                    ActivityBusinessTargetFilter activityBusinessTargetFilter = new ActivityBusinessTargetFilter();
                    activityBusinessTargetFilter.state = EntityState.Active;
                    activityBusinessTargetFilter.businessTargetId = businessTarget.getId();
                    activityBusinessTargetFilter.isFulfilled = true;
                    for (ActivityBusinessTarget activityBusinessTarget : getDao(ActivityBusinessTarget.class).getByFilter(activityBusinessTargetFilter)) {
                        if ((activityBusinessTarget.getActivity() != null)
                                && (activityBusinessTarget.getActivity().getCustomerId() != null)
                                && activityBusinessTarget.getActivity().getCustomerId().equals(getId())) {
                            add = false;
                            break;
                        }
                    }
                } else if (businessTarget.getRecurrenceMode().equals(RecurrenceMode.RECURRENCE) && !businessTarget.getIsVisibleInActivityIfCheckDone()) {
                    // A recurring target hidden once done, with no trace for this customer and
                    // area, has never run here, so it is added and the loop moves on; the continue
                    // skips the final add and keeps the target from appearing twice.
                    SchedulingTriggerSfaTrace trace = SchedulingTriggerSfaTrace.findRelatedTrace(traceFld, businessTarget);
                    if (trace == null) {
                        resultFld.add(businessTarget);
                        continue;
                    }
                    // Takes the last run time of the trace and asks for at most one plan item of
                    // this target planned up to now.
                    Date traceLastDate = trace.getLastRunDateTime();
                    SchedulingTriggerPlanItemFilter schedulingTriggerPlanItemFilter = new SchedulingTriggerPlanItemFilter();
                    schedulingTriggerPlanItemFilter.to = new Date();
                    schedulingTriggerPlanItemFilter.parentId = businessTarget.getId();
                    schedulingTriggerPlanItemFilter.limitRows = 1L;
                    List<SchedulingTriggerPlanItem> items = SfaApp.getInstance().getDao(SchedulingTriggerPlanItem.class).getByFilter(schedulingTriggerPlanItemFilter);
                    // The target is dropped when no plan item exists or the trace ran after the
                    // item's planned time. Example: planned at 9:00 and last run at 8:00 keeps it,
                    // last run at 10:00 drops it, and equal times keep it because compareTo gives
                    // 0. Targets in any other mode, or visible after check, fall through with add
                    // still true.
                    if ((items.size() <= 0) || (traceLastDate.compareTo(items.get(0).getPlannedDateTime()) > 0)) {
                        add = false;
                    }
                }
                if (add) {
                    resultFld.add(businessTarget);
                }
            }

            return resultFld;
        }

        return fld;
    }

    /**
     * Loads active store checks of the given type for today with this customer in scope, the area
     * and an optional single id, then keeps a check when it stays visible after being done or when
     * findIfCanBeChecked approves it for the given activity against the customer's traces.
     */
    @JSON(include = false)
    public List<StoreCheck> getStoreChecks(UUID areaId, UUID activityId, StoreCheckType type, ScenarioStepInspectionMode inspectionMode, UUID id) {
        StoreCheckFilter filter = new StoreCheckFilter();
        filter.state = EntityState.Active;
        filter.type = type;
        filter.customerIdInScope = this.getId();
        filter.date = SfaDate.getToday();
        filter.areaId = areaId;
        // ALL leaves hasStoreCheckToInspect unset, so no inspection filter applies;
        // INSPECTION_ONLY sets it true and every other mode sets it false.
        if (inspectionMode != ScenarioStepInspectionMode.ALL) {
            filter.hasStoreCheckToInspect = (inspectionMode == ScenarioStepInspectionMode.INSPECTION_ONLY);
        }

        filter.id = id;

        List<StoreCheck> fld = (getDao(StoreCheck.class).getByFilter(filter));

        List<StoreCheck> resultFld = new ArrayList<StoreCheck>();

        // Only checks in RECURRENCE or ONE_TIME mode contribute parent ids for the trace query.
        List<UUID> parentIds = new ArrayList<UUID>();
        for (StoreCheck storeCheck : fld) {
            if (storeCheck.getRecurrenceMode().equals(RecurrenceMode.RECURRENCE)
                    || storeCheck.getRecurrenceMode().equals(RecurrenceMode.ONE_TIME)) {
                parentIds.add(storeCheck.getId());
            }
        }

        SchedulingTriggerSfaTraceFilter traceFilter = new SchedulingTriggerSfaTraceFilter();
        traceFilter.parentIds = parentIds;
        traceFilter.areaId = areaId;
        traceFilter.customerId = getId();
        EntityCollection<SchedulingTriggerSfaTrace> traceFld = new EntityCollection<SchedulingTriggerSfaTrace>(SfaApp
                .getInstance()
                .getDao(
                        SchedulingTriggerSfaTrace.class), traceFilter);

        for (StoreCheck storeCheck : fld) {
            // findIfCanBeChecked runs for every check, including ones that are already kept
            // because they stay visible after being done.
            boolean canBeChecked = storeCheck.findIfCanBeChecked(traceFld, activityId);
            if (storeCheck.getIsVisibleInActivityIfCheckDone() || canBeChecked) {
                resultFld.add(storeCheck);
            }
        }

        return resultFld;
    }

    /**
     * Shortcut for activity-related checks with no specific activity and no single-id restriction.
     */
    @JSON(include = false)
    public List<StoreCheck> getStoreChecks(UUID areaId, ScenarioStepInspectionMode inspectionMode) {
        return getStoreChecks(areaId, null, StoreCheckType.ACTIVITY_RELATED, inspectionMode, null);
    }

    /**
     * Returns a new collection bound to a filter for this customer's active points of sale on each
     * call; nothing is cached here.
     */
    @JSON(include = false)
    public CustomerPosCollection getCustomerPosList() {
        CustomerPosFilter filter = new CustomerPosFilter();
        filter.state = EntityState.Active;
        filter.customerId = getId();
        return new CustomerPosCollection(filter);
    }

    /**
     * A null sku returns null at once. The serial number narrows the search only when
     * useSerialNumber is true, otherwise any active item of that sku matches; the first row wins
     * when several do.
     */
    @JSON(include = false)
    public CustomerPos getCustomerPos(UUID skuId, boolean useSerialNumber, String serialNumber) {
        if (skuId == null) {
            return null;
        }

        CustomerPosFilter customerPosFilter = new CustomerPosFilter();
        customerPosFilter.state = EntityState.Active;
        customerPosFilter.customerId = getId();
        customerPosFilter.skuId = skuId;
        if (useSerialNumber) {
            customerPosFilter.serialNumber = serialNumber;
        }

        List<CustomerPos> customerPosList = getDao(CustomerPos.class).getByFilter(customerPosFilter);
        if (customerPosList.size() > 0) {
            return customerPosList.get(0);
        }
        return null;
    }

    /**
     * Prefers an active store owned by this customer; when none exists the same filter is reused
     * with the state cleared to accept a store in any state. Null only when both queries find
     * nothing.
     */
    @JSON(include = false)
    public SkuStore getStore() {
        SkuStoreFilter filter = new SkuStoreFilter();
        filter.ownerId = getId();
        filter.state = EntityState.Active;

        List<SkuStore> fld = getDao(SkuStore.class).getByFilter(filter);
        if (fld.size() == 0) {
            filter.state = null;
            fld = getDao(SkuStore.class).getByFilter(filter);
        }

        if (fld.size() == 0) {
            return null;
        }

        return fld.get(0);
    }

    /**
     * Active store items whose store belongs to this customer, queried fresh on every call.
     */
    @JSON(include = false)
    public List<SkuStoreItem> getStoreItems() {
        SkuStoreItemFilter filter = new SkuStoreItemFilter();
        filter.State = EntityState.Active;
        filter.StoreOwnerId = getId();
        return getDao(SkuStoreItem.class).getByFilter(filter);
    }

    /**
     * openOnly limits the query to the OPEN state; otherwise requests in every state are returned.
     */
    @JSON(include = false)
    public List<BusinessRequest> getBusinessRequests(boolean openOnly) {
        BusinessRequestFilter filter = new BusinessRequestFilter();
        filter.customerId = this.getId();
        if (openOnly) {
            filter.state = BusinessRequestState.OPEN;
        }

        return getDao(BusinessRequest.class).getByFilter(filter);
    }

    /**
     * Builds a name from the customer name, the city when non-empty, the chain name when a chain
     * is loaded and a timestamp, joined by underscores. Example: name "Shop", city "Brno" and no
     * chain give "Shop_Brno_" followed by the current time as yyyyMMdd-HHmmss.
     */
    @JSON(include = false)
    public String getRecommendedFileName() {
        StringBuilder builder = new StringBuilder(getName());

        if (!getAddressCity().isEmpty()) {
            builder.append("_");
            builder.append(getAddressCity());
        }

        // getChain loads the chain through the DAO, and it is called twice here, once for the
        // check and once for the name.
        if (getChain() != null) {
            builder.append("_");
            builder.append(getChain().getName());
        }

        // Locale.US fixes the timestamp formatting regardless of the device locale, so the file
        // name pattern stays the same on every device.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
        builder.append("_");
        builder.append(formatter.format(new Date()));

        return builder.toString();
    }

    /**
     * Relies on the lastRealizedVisitOnly filter; the result is returned only when exactly one row
     * comes back, so zero or several rows both give null.
     */
    @JSON(include = false)
    public ActivitySfa getLatRealizedVisit() {
        ActivitySfaFilter filter = new ActivitySfaFilter();
        filter.customerId = this.getId();
        filter.lastRealizedVisitOnly = true;
        List<ActivitySfa> resultList = (getDao(ActivitySfa.class).getByFilter(filter));
        if (resultList.size() == 1) {
            return resultList.get(0);
        } else {
            return null;
        }
    }

    /**
     * Activities from today onward in PLANNED or STARTED state, sorted by realisation date; the
     * first row is returned, or null when there are none.
     */
    @JSON(include = false)
    public ActivitySfa getNextPlannedVisit() {
        ActivitySfaFilter filter = new ActivitySfaFilter();
        filter.customerId = this.getId();
        filter.realizationDateFrom = SfaDate.getToday();
        filter.states = new ArrayList<ActivityState>(2);
        filter.states.add(ActivityState.PLANNED);
        filter.states.add(ActivityState.STARTED);
        filter.sorting = ActivitySfaFilter.getSortByRealizationDate();
        List<ActivitySfa> resultList = (getDao(ActivitySfa.class).getByFilter(filter));
        if (resultList.size() > 0) {
            return resultList.get(0);
        } else {
            return null;
        }
    }

    /**
     * Asks for at most one active check result of the given store check for this customer, newest
     * checked date first and only from realised activities; null when nothing matches.
     */
    @JSON(include = false)
    public ActivityStoreCheck getLastRealizedActivityStoreCheck(StoreCheck storeCheck) {
        ActivityStoreCheckFilter filter = new ActivityStoreCheckFilter();
        filter.customerId = this.getId();
        filter.storeCheckId = storeCheck.getId();
        filter.sorting = ActivityStoreCheckFilter.getSortingByCheckedDateDesc();
        filter.limitRows = 1L;
        filter.state = EntityState.Active;
        filter.onlyRealizedActivity = true;

        List<ActivityStoreCheck> fld = (getDao(ActivityStoreCheck.class).getByFilter(filter));
        if (fld.size() == 1)
            return fld.get(0);
        else
            return null;
    }

    /**
     * Copies the standard name and address into the invoice fields through their setters, so each
     * copy is reported through requestUpload. The is-invoice-address-same flag is not changed
     * here.
     */
    public void updateInvoiceAddressByStandardAddress() {
        setInvoiceName(getName());
        setInvoiceCity(getAddressCity());
        setInvoiceStreet(getAddressStreet());
        setInvoiceHouseNumber(getAddressHouseNumber());
        setInvoiceLandRegistryNumber(getAddressLandRegistryNumber());
        setInvoiceZip(getAddressZip());
        setInvoiceCountry(getAddressCountry());
    }

    /**
     * Price finder cache keyed first by date and then by data type id; getPriceData fills it and
     * resetPriceData empties it.
     */
    private Map<SfaDate, Map<UUID, CustomerPriceFinder>> _priceFinders = new HashMap<SfaDate, Map<UUID, CustomerPriceFinder>>();

    /**
     * Looks up or creates the map for the date, then the finder for the data type, and asks it for
     * the price. The decisive-date argument is used only when the finder is first created, so a
     * later call with the same date and type but a different decisive date reuses the earlier
     * finder.
     */
    @JSON(include = false)
    public CustomerPriceFinderData getPriceData(SfaDate date, UUID dataType, Sku sku, SkuPackageUnit packageUnit, UUID customerPricesDecisiveDate) {
        Map<UUID, CustomerPriceFinder> list = _priceFinders.get(date);
        if (list == null) {
            list = new HashMap<UUID, CustomerPriceFinder>();
            _priceFinders.put(date, list);
        }

        CustomerPriceFinder finder = list.get(dataType);
        if (finder == null) {
            finder = new CustomerPriceFinder(this.getId(), dataType, date, customerPricesDecisiveDate);
            list.put(dataType, finder);
        }

        return finder.getPrice(sku, packageUnit);
    }

    /**
     * Same two-level lookup as the overload above and shares its cache, but prices by sku id,
     * package unit id and quantity.
     */
    @JSON(include = false)
    public CustomerPriceFinderData getPriceData(SfaDate date, UUID dataType, UUID skuId, UUID packageUnitId, SfaDecimal quantity, UUID customerPricesDecisiveDate) {
        Map<UUID, CustomerPriceFinder> list = _priceFinders.get(date);
        if (list == null) {
            list = new HashMap<UUID, CustomerPriceFinder>();
            _priceFinders.put(date, list);
        }

        CustomerPriceFinder finder = list.get(dataType);
        if (finder == null) {
            finder = new CustomerPriceFinder(this.getId(), dataType, date, customerPricesDecisiveDate);
            list.put(dataType, finder);
        }

        return finder.getPrice(skuId, packageUnitId, quantity);
    }

    /**
     * Drops every cached finder, so the next getPriceData call builds fresh ones for each date and
     * type.
     */
    public void resetPriceData() {
        _priceFinders.clear();
    }

    /**
     * The colour mode comes from Setting. In the direct-order mode one of two fixed colour strings
     * is chosen from getIsDirectOrderAllowed; any other mode delegates to the entity the mode
     * picks for this customer.
     */
    @Override
    @JSON(include = false)
    public String getColor() {
        if (Setting.getCustomerListPointMode().equals(CustomerColorMode.CUSTOMER_IS_DIRECT_ORDER_ALLOWED)) {
            if (this.getIsDirectOrderAllowed())
                return "#d80073";
            else
                return "#0050ef";
        }
        return Setting.getCustomerListPointMode().getEntity(this).getColor();
    }

    /**
     * Saves only this row through the Customer DAO; related rows are written in saveRelations.
     */
    @Override
    public void save() {
        getDao(Customer.class).save(this);
    }

    /**
     * Seasons are saved only when _seasons has been filled, either by the building constructor or
     * by getSeasons; a customer whose seasons were never touched saves none.
     */
    @Override
    public void saveRelations() {
        if (_seasons != null) {
            getDao(CustomerSeason.class).save(_seasons);
        }
    }

    /**
     * Creates an active compensation account for the given year linked to this customer and saves
     * it at once; nothing here checks whether one already exists for that year.
     */
    public void CreateCompensationAccount(int year) {
        CustomerCompensationAccount customerCompensationAccount = new CustomerCompensationAccount();
        customerCompensationAccount.setCustomer(this);
        customerCompensationAccount.setYear(year);
        customerCompensationAccount.setState(EntityState.Active);

        getDao(CustomerCompensationAccount.class).save(customerCompensationAccount);
    }

    /**
     * Finds an active account for the current calendar year; with several matches the first row
     * returned wins, and none gives null.
     */
    @JSON(include = false)
    public CustomerCompensationAccount getActualCustomerCompensationAccount() {
        CustomerCompensationAccountFilter filter = new CustomerCompensationAccountFilter();
        filter.customerId = this.getId();
        filter.state = EntityState.Active;
        filter.year = SfaDate.getToday().getYear();

        List<CustomerCompensationAccount> l = getDao(CustomerCompensationAccount.class).getByFilter(filter);

        if (l.size() == 0)
            return null;
        else
            return l.get(0);
    }

    /**
     * Links the customer to its primary area as an active CustomerArea row, only when an area id
     * is set. The cached _areaIds and _areas lists are not refreshed by this call.
     */
    @JSON(include = false)
    public void createCustomerArea() {
        if (this.getAreaId() != null) {
            CustomerArea customerArea = new CustomerArea();
            customerArea.updateProperties(this.getId(), this.getAreaId(), EntityState.Active);
            getDao(customerArea).save(customerArea);
        }
    }

    /**
     * Alias for the invoice sale flag, read by getAllowedSalePaymentTypes.
     */
    public boolean isInvoiceSaleAllowed() {
        return getIsInvoiceSaleAllowed();
    }

    /**
     * When invoice sale is allowed the receipt filter is null, so every active payment type is
     * returned; otherwise only types that require a receipt are returned.
     */
    public EntityCollection<SalePaymentType> getAllowedSalePaymentTypes() {
        SalePaymentTypeFilter filter = new SalePaymentTypeFilter();
        filter.state = EntityState.Active;
        filter.isReceiptRequired = isInvoiceSaleAllowed() ? null : true;
        return new EntityCollection<SalePaymentType>(getDao(SalePaymentType.class), filter);
    }

    /**
     * Because && binds tighter than ||, this is true when simple tax receipts are allowed, or
     * otherwise when all six invoice values (name, city, street, zip, a loadable invoice country
     * and ICO) are non-empty and DIC is non-empty. Example: simple receipts off, all invoice
     * values filled but DIC empty gives false.
     */
    public boolean isCashSaleAllowed() {
        return (getIsSimpleTaxReceiptAllowed()
                || !(getInvoiceName().isEmpty()
                    || getInvoiceCity().isEmpty()
                    || getInvoiceStreet().isEmpty()
                    || getInvoiceZip().isEmpty()
                    || (getInvoiceCountry() == null)
                    || getICO().isEmpty())
                && !getDIC().isEmpty());
    }

    /**
     * Builds a new Address from the same six invoice fields as getCustomerInvoiceAddress on each
     * call; the invoice country is not included.
     */
    @JSON(include = false)
    public Address getInvoiceAddress() {
        return new Address(getInvoiceName(), getInvoiceCity(), getInvoiceZip(), getInvoiceStreet(), getInvoiceLandRegistryNumber(), getInvoiceHouseNumber());
    }

    /**
     * True only for the four sources GPS, NETWORK, MANUAL and GEOCODING; every other source value,
     * including UNKNOWN and NOT_SET, gives false whether or not coordinates are stored.
     */
    @JSON(include = false)
    public boolean isLocationSet() {
        return getLocationSource().equals(LocationSourceType.GPS)
                || getLocationSource().equals(LocationSourceType.NETWORK)
                || getLocationSource().equals(LocationSourceType.MANUAL)
                || getLocationSource().equals(LocationSourceType.GEOCODING);
    }

    /**
     * Convenience overload that passes the hierarchy's id to the query below.
     */
    @JSON(include = false)
    public List<CustomerHierarchyNode> getCustomerHierarchyNode(CustomerHierarchy customerHierarchy) {
        return getCustomerHierarchyNode(customerHierarchy.getId());
    }

    @JSON(include = false)
    public List<CustomerHierarchyNode> getCustomerHierarchyNode(UUID customerHierarchyId) {
        // Active hierarchy nodes of this customer within one hierarchy.
        CustomerHierarchyNodeFilter filter = new CustomerHierarchyNodeFilter();
        filter.state = EntityState.Active;
        filter.customerId = this.getId();
        filter.customerHierarchyId = customerHierarchyId;

        return getDao(CustomerHierarchyNode.class).getByFilter(filter);
    }

    /**
     * Collects ids of all active hierarchy nodes of this customer across every hierarchy.
     */
    @JSON(include = false)
    public List<UUID> getCustomerHierarchyNodeIds() {
        List<UUID> fld = new ArrayList<UUID>();
        CustomerHierarchyNodeFilter filter = new CustomerHierarchyNodeFilter();
        filter.state = EntityState.Active;
        filter.customerId = this.getId();

        List<CustomerHierarchyNode> result = getDao(CustomerHierarchyNode.class).getByFilter(filter);

        for (CustomerHierarchyNode customerHierarchyNode : result) {
            fld.add(customerHierarchyNode.getId());
        }

        // With no nodes this returns null rather than an empty list, so callers must check for
        // null before iterating.
        if (fld.size() <= 0) {
            return null;
        }
        return fld;
    }

    /**
     * The tag ids as strings for the JSON output; the query runs on every call, including during
     * serialisation.
     */
    @JSON(include = true)
    public List<String> getTagIds() {
        List<String> result = new ArrayList<String>();
        for (UUID tagId : getEntityTagIds()) {
            result.add(tagId.toString());
        }
        return result;
    }

    /**
     * Collects the id of each EntityTag row the filter matches for this customer; the filter sets
     * no state.
     */
    @JSON(include = false)
    public List<UUID> getEntityTagIds() {
        List<UUID> fld = new ArrayList<UUID>();
        EntityTagFilter filter = new EntityTagFilter();
        filter.CustomerId = this.getId();

        List<EntityTag> result = getDao(EntityTag.class).getByFilter(filter);

        for (EntityTag entityTag : result) {
            fld.add(entityTag.getId());
        }

        return fld;
    }

    /**
     * Sums the price without VAT of all REALIZED and CONFIRMED orders of this customer, starting
     * from zero, so a customer with no orders gives zero.
     */
    @JSON(include = false)
    public SfaDecimal getTotalPriceWitoutVATofAllOrders() {
        SfaDecimal total = SfaDecimal.ZERO;
        OrderFilter orderFilter = new OrderFilter();
        orderFilter.states = Arrays.asList(OrderState.REALIZED, OrderState.CONFIRMED);
        orderFilter.customerId = getId();
        List<Order> orderFld = getDao(Order.class).getByFilter(orderFilter);
        for (Order order : orderFld) {
            total = total.add(order.getTotalPriceWithoutVat());
        }
        return total;
    }

    /**
     * Sums the unpaid amount with VAT of all REALIZED and FINALIZED receipts of this customer;
     * zero when there are none.
     */
    @JSON(include = false)
    public SfaDecimal getTotalUnpaidPriceWithVATofAllReceipts() {
        SfaDecimal total = SfaDecimal.ZERO;
        ReceiptFilter receiptFilter = new ReceiptFilter();
        receiptFilter.states = Arrays.asList(ReceiptState.REALIZED, ReceiptState.FINALIZED);
        receiptFilter.customerId = getId();
        List<Receipt> receiptFLD = getDao(Receipt.class).getByFilter(receiptFilter);
        for (Receipt receipt : receiptFLD) {
            total = total.add(receipt.getUnpaidPriceWithVAT());
        }
        return total;
    }

    /**
     * Counts distinct customer ids across every tenant and answers whether there are more than
     * maxCount, returning as soon as the running total passes the limit.
     */
    @JSON(include = false)
    public static boolean existMoreThan(long maxCount) {
        List<UUID> fld = new ArrayList<UUID>();
        for (ITenant tenant : SfaApp.getTenants()) {
            CustomerFilter filter = new CustomerFilter();
            filter.states = null;
            // Each tenant query fetches at most maxCount + 1 rows, which is enough to prove the
            // limit is exceeded by that tenant alone while keeping each read bounded.
            filter.limitRows = maxCount + 1;
            filter.sortingMode = null;
            for (Customer customer : SfaApp.getInstance().getDao(Customer.class).getByFilter(filter, tenant)) {
                // An id already seen in another tenant is not counted twice; the contains check
                // scans the list, so the cost grows with the square of the number of ids.
                if (!fld.contains(customer.getId())) {
                    fld.add(customer.getId());
                }
            }
            // Example with maxCount 100: a first tenant with 60 ids leaves the total at 60, a
            // second adding 50 new ids reaches 110 and returns true without reading further
            // tenants.
            if (fld.size() > maxCount) {
                return true;
            }
        }
        // Reached when every tenant has been read without passing the limit, or when there are no
        // tenants at all, in which case the empty list gives false.
        return fld.size() > maxCount;
    }

}
