/*
 * Maps one customer complaint row to its table through ORMLite field annotations, and every setter
 * passes each change to requestUpload with the old and the new value. Server data arrives through
 * updateFromJson, which writes the fields directly through updateProperties. Outgoing data is the
 * Json snapshot returned by getJsonData, and finishUpload resets the changed state afterwards.
 * Related rows (customer, type, creating activity, items, documents, discounts) are loaded through
 * DAOs on each call rather than held in fields. The three updateBy methods recompute stored totals
 * from those related rows and then save the entity.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IJsonProvider;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.filters.BlobFilter;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.properties.BooleanProperty;
import cz.solmetro.amber.properties.DateProperty;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.StringProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerCompensationDiscount;
import cz.solmetro.sfa.entities.CustomerComplaintItem;
import cz.solmetro.sfa.entities.CustomerComplaintType;
import cz.solmetro.sfa.entities.SkuMovement;
import cz.solmetro.sfa.entities.SkuMovementState;
import cz.solmetro.sfa.filters.CustomerCompensationDiscountFilter;
import cz.solmetro.sfa.filters.CustomerComplaintItemFilter;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CustomerComplaintBase extends UploadableEntity implements IJsonProvider
{
    private static final long serialVersionUID = -8847284795930892621L;

    public static class Fields extends UploadableEntity.Fields
    {
        public static final String TABLE_NAME = "tblCustomerComplaint";
        public static final String CREATED_DATE = "created_date";
        public static final String CODE = "code";
        public static final String NAME = "name";
        public static final String DESCRIPTION = "description";
        public static final String CUSTOMER_ID = "customer_id";
        public static final String TYPE_ID = "type_id";
        public static final String IS_IMPORTED = "is_imported";
        public static final String STATE = "state";
        public static final String SOLUTION = "solution";
        public static final String SOLUTION_ACCEPTED = "solution_accepted";
        public static final String TOTAL_PRICE = "total_price";
        public static final String TOTAL_DISCOUNT = "total_discount";
        public static final String TOTAL_COMPENSATION = "total_compensation";
        public static final String TOTAL_BALANCE = "total_balance";
        public static final String CREATED_IN_ACTIVITY_ID = "created_in_activity_id";
        public static final String CUSTOMER_CONTACT_NAME = "customer_contact_name";
        public static final String CUSTOMER_CONTACT_ROLE = "customer_contact_role";
    }

    /**
     * canBeNull = false marks a column NOT NULL. The nullable columns are _typeId, the four totals
     * and _createdInActivityId.
     */
    @DatabaseField(columnName = Fields.CREATED_DATE, canBeNull = false)
    private Date _createdDate;

    @DatabaseField(columnName = Fields.CODE, canBeNull = false)
    private String _code;

    @DatabaseField(columnName = Fields.NAME, canBeNull = false)
    private String _name;

    @DatabaseField(columnName = Fields.DESCRIPTION, canBeNull = false)
    private String _description;

    /**
     * Only the id is stored here; getCustomer loads the Customer through its DAO whenever it is
     * called.
     */
    @DatabaseField(columnName = Fields.CUSTOMER_ID, canBeNull = false)
    private UUID _customerId;

    @DatabaseField(columnName = Fields.TYPE_ID, canBeNull = true)
    private UUID _typeId;

    @DatabaseField(columnName = Fields.IS_IMPORTED, canBeNull = false)
    private boolean _isImported;

    /**
     * Both enum columns are persisted through SfaEnumType, and each enum provides a one-character
     * code through getValue.
     */
    @DatabaseField(columnName = Fields.STATE, canBeNull = false, persisterClass = SfaEnumType.class)
    private CustomerComplaintState _state;

    @DatabaseField(columnName = Fields.SOLUTION, canBeNull = false, persisterClass = SfaEnumType.class)
    private CustomerComplaintSolution _solution;

    @DatabaseField(columnName = Fields.SOLUTION_ACCEPTED, canBeNull = false)
    private boolean _solutionAccepted;

    /**
     * The totals may be null, for example when the server omits them. getNullableNum treats null
     * as zero wherever the balance is computed.
     */
    @DatabaseField(columnName = Fields.TOTAL_PRICE, canBeNull = true, persisterClass = SfaDecimalType.class)
    private SfaDecimal _totalPrice;

    @DatabaseField(columnName = Fields.TOTAL_DISCOUNT, canBeNull = true, persisterClass = SfaDecimalType.class)
    private SfaDecimal _totalDiscount;

    @DatabaseField(columnName = Fields.TOTAL_COMPENSATION, canBeNull = true, persisterClass = SfaDecimalType.class)
    private SfaDecimal _totalCompensation;

    @DatabaseField(columnName = Fields.TOTAL_BALANCE, canBeNull = true, persisterClass = SfaDecimalType.class)
    private SfaDecimal _totalBalance;

    @DatabaseField(columnName = Fields.CREATED_IN_ACTIVITY_ID, canBeNull = true)
    private UUID _createdInActivityId;

    @DatabaseField(columnName = Fields.CUSTOMER_CONTACT_NAME, canBeNull = false)
    private String _customerContactName;

    @DatabaseField(columnName = Fields.CUSTOMER_CONTACT_ROLE, canBeNull = false)
    private String _customerContactRole;

    /**
     * Property descriptors passed to requestUpload by the setters that name a property, each built
     * from a string resource id. CUSTOMER, TYPE and STATE use name formatters for the referenced
     * value; STATE uses the context-based one, which matches CustomerComplaintState implementing
     * IContextNameProvider.
     */
    public static class Properties
    {
        public static final DateProperty CREATED_DATE = new DateProperty(R.string.created_date);
        public static final StringProperty CODE = new StringProperty(R.string.code, 50);
        public static final StringProperty NAME = new StringProperty(R.string.name, 100);
        public static final StringProperty DESCRIPTION = new StringProperty(R.string.description, 2048);
        public static final EntityObjectProperty<Customer> CUSTOMER = new EntityObjectProperty<Customer>(R.string.customer, new DefaultNameFormatter());
        public static final EntityObjectProperty<CustomerComplaintType> TYPE = new EntityObjectProperty<CustomerComplaintType>(R.string.type, new DefaultNameFormatter());
        public static final BooleanProperty IS_IMPORTED = new BooleanProperty(R.string.is_imported);
        public static final EntityObjectProperty<CustomerComplaintState> STATE = new EntityObjectProperty<CustomerComplaintState>(R.string.state, new DefaultContextNameFormatter());
    }

    public Date getCreatedDate()
    {
        return _createdDate;
    }

    public void setCreatedDate(Date value)
    {
        // Java evaluates arguments left to right, so the second argument is the value before the
        // assignment and the third is the newly assigned value. Every setter below follows this
        // pattern.
        requestUpload(Properties.CREATED_DATE, _createdDate, _createdDate = value);
    }

    public String getCode()
    {
        return _code;
    }

    public void setCode(String value)
    {
        requestUpload(Properties.CODE, _code, _code = value);
    }

    public String getName()
    {
        return _name;
    }

    public void setName(String value)
    {
        requestUpload(Properties.NAME, _name, _name = value);
    }

    public String getDescription()
    {
        return _description;
    }

    public void setDescription(String value)
    {
        requestUpload(Properties.DESCRIPTION, _description, _description = value);
    }

    public UUID getCustomerId()
    {
        return _customerId;
    }

    public Customer getCustomer()
    {
        // Each call does a fresh DAO load by _customerId; nothing is cached in this entity.
        return getDao(Customer.class).load(_customerId);
    }

    public void setCustomer(Customer value)
    {
        // Stores only the id returned by getNullableId, so the change is recorded as an id change,
        // not as the object.
        requestUpload(Properties.CUSTOMER, _customerId, _customerId = getNullableId(value));
    }

    public UUID getTypeId()
    {
        return _typeId;
    }

    public CustomerComplaintType getType()
    {
        return getDao(CustomerComplaintType.class).load(_typeId);
    }

    public void setType(CustomerComplaintType value)
    {
        requestUpload(Properties.TYPE, _typeId, _typeId = getNullableId(value));
    }

    public boolean getIsImported()
    {
        return _isImported;
    }

    public void setIsImported(boolean value)
    {
        requestUpload(Properties.IS_IMPORTED, _isImported, _isImported = value);
    }

    public CustomerComplaintState getState()
    {
        return _state;
    }

    public void setState(CustomerComplaintState value)
    {
        requestUpload(Properties.STATE, _state, _state = value);
    }

    public boolean isSolutionAccepted()
    {
        return _solutionAccepted;
    }

    public void setSolutionAccepted(boolean solutionAccepted)
    {
        // From here on, the setters use the requestUpload overload without a property descriptor
        // and pass only the old and new values.
        requestUpload(_solutionAccepted, _solutionAccepted = solutionAccepted);
    }

    public SfaDecimal getTotalPrice()
    {
        return _totalPrice;
    }

    public void setTotalPrice(SfaDecimal totalPrice)
    {
        requestUpload(_totalPrice, _totalPrice = totalPrice);
    }

    public SfaDecimal getTotalDiscount()
    {
        return _totalDiscount;
    }

    public void setTotalDiscount(SfaDecimal totalDiscount)
    {
        requestUpload(_totalDiscount, _totalDiscount = totalDiscount);
    }

    public SfaDecimal getTotalCompensation()
    {
        return _totalCompensation;
    }

    public void setTotalCompensation(SfaDecimal totalCompensation)
    {
        requestUpload(_totalCompensation, _totalCompensation = totalCompensation);
    }

    public SfaDecimal getTotalBalance()
    {
        return _totalBalance;
    }

    public void setTotalBalance(SfaDecimal totalBalance)
    {
        requestUpload(_totalBalance, _totalBalance = totalBalance);
    }

    public UUID getCreatedInActivityId()
    {
        return _createdInActivityId;
    }

    public ActivitySfa getCreatedInActivity()
    {
        // Loads the activity by _createdInActivityId on every call; isReadOnly and
        // updateByCompensations both depend on this lookup.
        return getDao(ActivitySfa.class).load(_createdInActivityId);
    }

    public void setCreatedInActivity(ActivitySfa createdInActivity)
    {
        requestUpload(_createdInActivityId, _createdInActivityId = getNullableId(createdInActivity));
    }

    public CustomerComplaintSolution getSolution()
    {
        return _solution;
    }

    public void setSolution(CustomerComplaintSolution solution)
    {
        requestUpload(_solution, _solution = solution);
    }

    public String getCustomerContactName()
    {
        return _customerContactName;
    }

    public void setCustomerContactName(String customerContactName)
    {
        requestUpload(_customerContactName, _customerContactName = customerContactName);
    }

    public String getCustomerContactRole()
    {
        return _customerContactRole;
    }

    public void setCustomerContactRole(String customerContactRole)
    {
        requestUpload(_customerContactRole, _customerContactRole = customerContactRole);
    }

    /**
     * Snapshot of all seventeen complaint fields, taken when getJsonData builds it, on top of the
     * base fields handled by SfaEntity.Json. Setters reassign the entity's fields, so a later
     * setter call does not change a snapshot that is already built.
     */
    public static class Json extends SfaEntity.Json
    {
        public final Date createdDateTime;
        public final String code;
        public final String name;
        public final String description;
        public final UUID customerId;
        public final UUID typeId;
        public final boolean isImported;
        public final CustomerComplaintState state;
        public final boolean isSolutionAcceptedByCustomer;
        public final SfaDecimal totalPrice;
        public final SfaDecimal totalDiscount;
        public final SfaDecimal totalCompensation;
        public final SfaDecimal totalBalance;
        public final UUID createdInActivityId;
        public final CustomerComplaintSolution solution;
        public final String customerContactName;
        public final String customerContactRole;

        public Json(CustomerComplaintBase model)
        {
            super(model);
            this.createdDateTime = model._createdDate;
            this.code = model._code;
            this.name = model._name;
            this.description = model._description;
            this.customerId = model._customerId;
            this.typeId = model._typeId;
            this.isImported = model._isImported;
            this.state = model._state;
            this.isSolutionAcceptedByCustomer = model._solutionAccepted;
            // Reading through the getters gives the same values as the direct field reads above,
            // since these getters return the fields unchanged.
            this.totalPrice = model.getTotalPrice();
            this.totalDiscount = model.getTotalDiscount();
            this.totalCompensation = model.getTotalCompensation();
            this.totalBalance = model.getTotalBalance();
            this.createdInActivityId = model.getCreatedInActivityId();
            this.solution = model.getSolution();
            this.customerContactName = model.getCustomerContactName();
            this.customerContactRole = model.getCustomerContactRole();
        }
    }

    /**
     * The server record fully replaces local fields, bypassing the setters, so nothing is queued
     * for upload. The boolean passed to each getter sets whether that key may be null; only the
     * totals, the type and the creating activity may be missing.
     */
    @Override
    public void updateFromJson(JSONObject jsonObject) throws JSONException, SQLException, SfaException
    {
        // The id is parsed with null disallowed and is set before the other columns.
        setId(JsonUtility.GetUUID(jsonObject, "Id", false));

        // The arguments must stay in the exact order of the updateProperties parameters. Several
        // neighbours share a type (Code, Name and Description are all strings), so a swap would
        // still compile.
        updateProperties(
                JsonUtility.GetDate(jsonObject, "CreatedDatetime", false),
                JsonUtility.GetString(jsonObject, "Code"),
                JsonUtility.GetString(jsonObject, "Name"),
                JsonUtility.GetString(jsonObject, "Description"),
                JsonUtility.GetUUID(jsonObject, "CustomerId", false),
                JsonUtility.GetUUID(jsonObject, "TypeId", true),
                JsonUtility.GetBoolean(jsonObject, "IsImported", false),
                JsonUtility.GetEnum(jsonObject, "State", false, CustomerComplaintState.class),
                JsonUtility.GetBoolean(jsonObject, "IsSolutionAcceptedByCustomer", false),
                JsonUtility.GetSfaDecimal(jsonObject, "TotalPrice", true),
                JsonUtility.GetSfaDecimal(jsonObject, "TotalDiscount", true),
                JsonUtility.GetSfaDecimal(jsonObject, "TotalCompensation", true),
                JsonUtility.GetSfaDecimal(jsonObject, "TotalBalance", true),
                JsonUtility.GetUUID(jsonObject, "CreatedInActivityId", true),
                JsonUtility.GetEnum(jsonObject, "Solution", false, CustomerComplaintSolution.class),
                JsonUtility.GetString(jsonObject, "CustomerContactName"),
                JsonUtility.GetString(jsonObject, "CustomerContactRole")
        );
    }

    /**
     * Overwrites every listed field with the given value, nulls included, without calling the
     * setters or requestUpload. The id and any inherited fields are left alone.
     */
    public void updateProperties(
            Date createdDate,
            String code,
            String name,
            String description,
            UUID customerId,
            UUID typeId,
            boolean isImported,
            CustomerComplaintState state,
            boolean isSolutionAccepted,
            SfaDecimal totalPrice,
            SfaDecimal totalDiscount,
            SfaDecimal totalCompensation,
            SfaDecimal totalBalance,
            UUID createdInActivityId,
            CustomerComplaintSolution solution,
            String customerContactName,
            String customerContactRole)
    {
        _createdDate = createdDate;
        _code = code;
        _name = name;
        _description = description;
        _customerId = customerId;
        _typeId = typeId;
        _isImported = isImported;
        _state = state;
        _solutionAccepted = isSolutionAccepted;
        _totalPrice = totalPrice;
        _totalDiscount = totalDiscount;
        _totalCompensation = totalCompensation;
        _totalBalance = totalBalance;
        _createdInActivityId = createdInActivityId;
        _solution = solution;
        _customerContactName = customerContactName;
        _customerContactRole = customerContactRole;
    }

    @Override
    public void finishUpload()
    {
        // Called once an upload has finished; setNotChanged resets the entity's changed state.
        setNotChanged();
    }

    @Override
    public Object getJsonData()
    {
        return new Json(this);
    }

    public List<CustomerComplaintItem> getItems()
    {
        // Items are matched only by complaint id. Unlike getDocuments and updateByDiscounts, no
        // active-state filter is applied.
        CustomerComplaintItemFilter filter = new CustomerComplaintItemFilter();
        filter.complaintId = getId();
        return getDao(CustomerComplaintItem.class).getByFilter(filter);
    }

    public List<Blob> getDocuments()
    {
        // Selects active blobs whose parent is this complaint, newest first.
        BlobFilter filter = new BlobFilter();
        filter.parentId = getId();
        filter.state = EntityState.Active;
        filter.sorting = BlobFilter.getSortingByCreatedDateDesc();
        return getDao(Blob.class).getByFilter(filter);
    }

    public boolean isReadOnly(UUID currentActivityId)
    {
        // The complaint is editable only when it was created in currentActivityId and that
        // activity is STARTED; every other case, including a null creating-activity id, is
        // read-only. The checks short-circuit, so the activity is loaded only when the ids match.
        // Example: created in activity A, with current activity A and A STARTED, gives false; a
        // current activity B gives true without loading A.
        return getCreatedInActivityId() == null || !getCreatedInActivityId().equals(currentActivityId) || !getCreatedInActivity().getState().equals(ActivityState.STARTED);
    }

    public void updateByItems()
    {
        // Sums the item totals into a new total price, counting a null item total as zero. For
        // example, items of 10, null and 5.5 give 15.5, and no items give zero. The balance is not
        // touched here.
        SfaDecimal totalPrice = SfaDecimal.ZERO;
        for (CustomerComplaintItem item : getItems())
        {
            totalPrice = totalPrice.add(item.getTotalPrice() == null ? SfaDecimal.ZERO : item.getTotalPrice());
        }
        setTotalPrice(totalPrice);
        // save() persists the recomputed total immediately, so callers need no separate save.
        save();
    }

    public void updateByDiscounts()
    {
        CustomerCompensationDiscountFilter filter = new CustomerCompensationDiscountFilter();
        // Only active discounts owned by this complaint count toward the discount total.
        filter.ownerId = getId();
        filter.state = EntityState.Active;
        List<CustomerCompensationDiscount> discounts = getDao(CustomerCompensationDiscount.class).getByFilter(filter);
        SfaDecimal totalDiscount = SfaDecimal.ZERO;
        for (CustomerCompensationDiscount discount : discounts)
        {
            totalDiscount = totalDiscount.add(discount.getTotalDiscount());
        }
        setTotalDiscount(totalDiscount);
        // The balance is discount minus compensation, with a null compensation counted as zero.
        // For example, discounts of 30 and 20 give 50, and a compensation of 35 then gives a
        // balance of 15. updateByCompensations computes the same difference, so whichever of the
        // two runs last sets the balance from both current totals.
        setTotalBalance(getTotalDiscount().subtract(getNullableNum(getTotalCompensation())));
        save();
    }

    public void updateByCompensations()
    {
        // Without a creating activity, nothing is recomputed and nothing is saved.
        ActivitySfa activity = getCreatedInActivity();
        if (activity != null)
        {
            SfaDecimal totalCompensation = SfaDecimal.ZERO;
            for (SkuMovement movement : activity.getSkuMovements(getId()))
            {
                // Canceled movements are left out; for example, a movement of 12 plus a canceled
                // one of 8 gives a compensation of 12.
                if (!movement.getState().equals(SkuMovementState.CANCELED))
                {
                    totalCompensation = totalCompensation.add(movement.getTotalPrice());
                }
            }
            setTotalCompensation(totalCompensation);
            // Uses the same balance formula as updateByDiscounts, here with a null discount
            // counted as zero. With no discount and a compensation of 12, the balance is -12.
            setTotalBalance(getNullableNum(getTotalDiscount()).subtract(getTotalCompensation()));
            save();
        }
    }

    /**
     * Maps null to SfaDecimal.ZERO so the balance subtractions always operate on a value.
     */
    private SfaDecimal getNullableNum(SfaDecimal value)
    {
        return value == null ? SfaDecimal.ZERO : value;
    }
}
