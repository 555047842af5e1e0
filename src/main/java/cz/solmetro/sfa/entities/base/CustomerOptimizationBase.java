package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.properties.IntegerProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerOptimization;
import cz.solmetro.sfa.entities.ICustomerOptimization;

import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for per-customer figures held in tblCustomerOptimization: loyalty points, unpaid invoice
 * sums and the last realized activity and visit.
 */
public abstract class CustomerOptimizationBase extends SfaEntity implements ICustomerOptimization
{
    private static final long serialVersionUID = -6410812587235119753L;

    /** 
     * Table name. 
     */
    public static final String TABLE_NAME = "tblCustomerOptimization";

    /**
     * Customer id field name.
     */
    public static final String FIELD_NAME_CUSTOMER_ID = "customer_id";

    /**
     * Loyalty points field name.
     */
    public static final String FIELD_NAME_LOYALTY_POINTS = "loyalty_points";

    /**
     * Loyalty point last quarter field name.
     */
    public static final String FIELD_NAME_LOYALTY_POINT_LAST_QUARTER = "loyalty_point_last_quarter";

    /**
     * Invoice unpaid sum field name.
     */
    public static final String FIELD_NAME_INVOICE_UNPAID_SUM = "invoice_unpaid_sum";

    /**
     * Invoice unpaid overdue sum field name.
     */
    public static final String FIELD_NAME_INVOICE_UNPAID_OVERDUE_SUM = "invoice_unpaid_overdue_sum";

    /**
     * Last realized activity date field name.
     */
    public static final String FIELD_NAME_LAST_REALIZED_ACTIVITY_DATE = "last_realized_activity_date";

    /**
     * Last realized activity id field name.
     */
    public static final String FIELD_NAME_LAST_REALIZED_ACTIVITY_ID = "last_realized_activity_id";

    /**
     * Last realized visit date field name.
     */
    public static final String FIELD_NAME_LAST_REALIZED_VISIT_DATE = "last_realized_visit_date";

    /**
     * Last realized visit id field name.
     */
    public static final String FIELD_NAME_LAST_REALIZED_VISIT_ID = "last_realized_visit_id";

    /**
     * Last activity for list date field name.
     */
    public static final String FIELD_NAME_LAST_ACTIVITY_DATE_FOR_LIST = "last_activity_date_for_list";

    /**
     * Last activity for list id field name.
     */
    public static final String FIELD_NAME_LAST_ACTIVITY_FOR_LIST_ID = "last_activity_for_list_id";

    // region PROPERTIES ..............................................................................
	
	/**
     * Loyalty points property.
     */
    public static final IntegerProperty PROPERTY_LOYALTY_POINTS = new IntegerProperty(R.string.loyalty_points);

    /**
     * Loyalty point last quarter property.
     */
    public static final IntegerProperty PROPERTY_LOYALTY_POINT_LAST_QUARTER = new IntegerProperty(R.string.loyalty_point_last_quarter);
	
	// endregion

    /**
     * Customer id.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_CUSTOMER_ID, index = true)
    private UUID _customerId;

    /**
     * Loyalty points.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_LOYALTY_POINTS)
    private Integer _loyaltyPoints;

    /**
     * Loyalty point last quarter.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_LOYALTY_POINT_LAST_QUARTER)
    private Integer _loyaltyPointLastQuarter;

    /**
     * Unpaid invoice sum.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_INVOICE_UNPAID_SUM, persisterClass = SfaDecimalType.class)
    private SfaDecimal _invoiceUnpaidSum;

    /**
     * Unpaid and overdue invoice sum.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_INVOICE_UNPAID_OVERDUE_SUM, persisterClass = SfaDecimalType.class)
    private SfaDecimal _invoiceUnpaidOverdueSum;

    /**
     * Last realized activity date.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_LAST_REALIZED_ACTIVITY_DATE)
    private Date _lastRealizedActivityDate;

    /**
     * Last realized activity id.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_LAST_REALIZED_ACTIVITY_ID, index = true)
    private UUID _lastRealizedActivityId;

    /**
     * Last realized visit date.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_LAST_REALIZED_VISIT_DATE)
    private Date _lastRealizedVisitDate;

    /**
     * Last realized visit id.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_LAST_REALIZED_VISIT_ID, index = true)
    private UUID _lastRealizedVisitId;

    /**
     * Last activity for list date.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_LAST_ACTIVITY_DATE_FOR_LIST)
    private Date _lastActivityDateForList;

    /**
     * Last activity for list id.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_LAST_ACTIVITY_FOR_LIST_ID, index = true)
    private UUID _lastActivityForListId;

    /**
     * Returns a customer id.
     * 
     * @return Customer id.
     */
    public UUID getCustomerId()
    {
        return this._customerId;
    }

    /**
     * Returns a customer.
     * 
     * @return Customer.
     */
    public Customer getCustomer()
    {
        return getDao(Customer.class).load(this._customerId);
    }

    /**
     * Returns loyalty points.
     *
     * @return Loyalty points.
     */
    @Override
    public Integer getLoyaltyPoints() {
        return _loyaltyPoints;
    }

    @Override
    public Integer getLoyaltyPointLastQuarter() {
        return _loyaltyPointLastQuarter;
    }

    /**
     * Returns an invoice unpaid sum.
     *
     * @return Invoice unpaid sum.
     */
    @Override
    public SfaDecimal getInvoiceUnpaidSum() {
        return _invoiceUnpaidSum;
    }

    /**
     * Returns an invoice unpaid and overdue sum.
     *
     * @return Invoice unpaid and overdue sum.
     */
    @Override
    public SfaDecimal getInvoiceUnpaidOverdueSum() {
        return _invoiceUnpaidOverdueSum;
    }

    /**
     * Returns a last realized activity date.
     * 
     * @return Last realized activity date.
     */
    @Override
    public Date getLastRealizedActivityDate()
    {
        return _lastRealizedActivityDate;
    }

    /**
     * Returns a last realized activity id.
     * 
     * @return Last realized activity id.
     */
    @Override
    public UUID getLastRealizedActivityId()
    {
        return _lastRealizedActivityId;
    }

    /**
     * Returns a last realized visit date.
     * 
     * @return Last realized visit date.
     */
    @Override
    public Date getLastRealizedVisitDate()
    {
        return _lastRealizedVisitDate;
    }

    /**
     * Returns a last realized visit id.
     * 
     * @return Last realized visit id.
     */
    @Override
    public UUID getLastRealizedVisitId()
    {
        return _lastRealizedVisitId;
    }

    /**
     * Returns a last activity date for list.
     * 
     * @return Last activity date for list.
     */
    @Override
    public Date getLastActivityDateForList()
    {
        return _lastActivityDateForList;
    }

    /**
     * Returns a last activity for list id.
     * 
     * @return Last activity for list id.
     */
    @Override
    public UUID getLastActivityForListId()
    {
        return _lastActivityForListId;
    }

    /**
     * Only the field is changed here; the row is written when the matching id setter calls save,
     * so set the date before the id.
     */
    @Override
    public void setLastRealizedActivityDate(Date lastRealizedActivityDate)
    {
        this._lastRealizedActivityDate = lastRealizedActivityDate;
    }

    /**
     * Saves the whole entity right away, which also persists any date set just before this call.
     */
    @Override
    public void setLastRealizedActivityId(UUID lastRealizedActivityId)
    {
        this._lastRealizedActivityId = lastRealizedActivityId;
        // The cast assumes this object is a CustomerOptimization; any other subclass fails with
        // ClassCastException.
        this.getDao(CustomerOptimization.class).save((CustomerOptimization)this);
    }

    /**
     * Like the other date setter, this does not save; setLastActivityForListId writes the row
     * afterwards.
     */
    @Override
    public void setLastActivityDateForList(Date lastActivityDateForList) {
        this._lastActivityDateForList = lastActivityDateForList;
    }

    @Override
    public void setLastActivityForListId(UUID lastActivityForListId) {
        this._lastActivityForListId = lastActivityForListId;
        this.getDao(CustomerOptimization.class).save((CustomerOptimization)this);
    }

    /**
     * Only Id and CustomerId are required; every other value may be absent or null and is then
     * stored as null.
     */
    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
    {
        this.setId(JsonUtility.GetUUID(json, "Id", false));

        this.updateProperties(JsonUtility.GetUUID(json, "CustomerId", false),
                JsonUtility.GetInteger(json, "LoyaltyPoints", true),
                JsonUtility.GetInteger(json, "LoyaltyPointLastQuarter", true),
                JsonUtility.GetSfaDecimal(json, "InvoiceUnpaidSum", true),
                JsonUtility.GetSfaDecimal(json, "InvoiceUnpaidOverdueSum", true),
                JsonUtility.GetDate(json, "LastRealizedActivityDate", true),
                JsonUtility.GetUUID(json, "LastRealizedActivityId", true),
                JsonUtility.GetDate(json, "LastRealizedVisitDate", true),
                JsonUtility.GetUUID(json, "LastRealizedVisitId", true),
                JsonUtility.GetDate(json, "LastActivityDateForList", true),
                JsonUtility.GetUUID(json, "LastActivityForListId", true));
    }

    /**
     * Replaces every field, so any value left out of the JSON clears what was stored before.
     */
    public void updateProperties(UUID customerId, Integer loyaltyPoints, Integer loyaltyPointLastQuarter,
                SfaDecimal invoiceUnpaidSum, SfaDecimal invoiceUnpaidOverdueSum, Date lastRealizedActivityDate,
                UUID lastRealizedActivityId, Date lastRealizedVisitDate, UUID lastRealizedVisitId,
                Date lastActivityDateForList, UUID lastActivityForListId)
    {
        this._customerId = customerId;
        this._loyaltyPoints = loyaltyPoints;
        this._loyaltyPointLastQuarter = loyaltyPointLastQuarter;
        this._invoiceUnpaidSum = invoiceUnpaidSum;
        this._invoiceUnpaidOverdueSum = invoiceUnpaidOverdueSum;
        this._lastRealizedActivityDate = lastRealizedActivityDate;
        this._lastRealizedActivityId = lastRealizedActivityId;
        this._lastRealizedVisitDate = lastRealizedVisitDate;
        this._lastRealizedVisitId = lastRealizedVisitId;
        this._lastActivityDateForList = lastActivityDateForList;
        this._lastActivityForListId = lastActivityForListId;
    }
}
