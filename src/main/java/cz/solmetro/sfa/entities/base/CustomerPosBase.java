/*
 * Persists a record of a SKU at a customer, holding an amount, a serial number, a particular-item
 * flag, issue and withdraw dates and a state. A new local record comes from the four-argument
 * constructor; sync data fills every column through updateFromJson and updateProperties.
 * updateByPosIssues applies a PosIssueCollection: the collection computes the new amount, and for
 * particular items the issue and withdraw dates move forward to the latest performed date among
 * the matching events. Progress text is kept only in memory for display.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.DateUtils;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.IPosEntity;
import cz.solmetro.sfa.entities.ParticularItemProperty;
import cz.solmetro.sfa.entities.PosIssue;
import cz.solmetro.sfa.entities.PosIssueCollection;
import cz.solmetro.sfa.entities.Sku;

import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for CustomerPos; the SKU and customer are stored as ids and resolved through their
 * DAOs on demand.
 */
public abstract class CustomerPosBase extends SfaEntity implements IPosEntity
{
    private static final long serialVersionUID = 1999620043349171977L;

    /** 
     * Table name. 
     */
    public static final String TABLE_NAME = "tblCustomerPos";

    /** 
     * SKU field name. 
     */
    public static final String FIELD_NAME_SKU_UID = "sku_uid";

    /** 
     * Customer field name. 
     */
    public static final String FIELD_NAME_CUSTOMER_UID = "customer_uid";

    /** 
     * Is particular item field name. 
     */
    public static final String FIELD_NAME_IS_PARTICULAR_ITEM = "is_particular_item";

    /** 
     * Serial number field name. 
     */
    public static final String FIELD_NAME_SERIAL_NUMBER = "serial_number";

    /** 
     * Amount field name. 
     */
    public static final String FIELD_NAME_AMOUNT = "amount";

    /** 
     * Update date field name. 
     */
    public static final String FIELD_NAME_UPDATE_DATE = "update_date";

    /**
     * Issue date field name.
     */
    public static final String FIELD_NAME_ISSUE_DATE = "issue_date";

    /**
     * Withdraw date field name.
     */
    public static final String FIELD_NAME_WITHDRAW_DATE = "withdraw_date";

    /** 
     * State field name. 
     */
    public static final String FIELD_NAME_STATE = "state";

    // region PROPERTIES ..............................................................................
    
    public static class Properties{
        /**
         * Is particular item property.
         */
        public static final ParticularItemProperty IS_PARTICULAR_ITEM = new ParticularItemProperty(R.string.is_particular_item);
    }

    // endregion
    
    /** 
     * SKU. 
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_SKU_UID)
    private UUID _skuUid;

    /** 
     * Customer. 
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_CUSTOMER_UID)
    private UUID _customerUid;

    /**
     * Is particular item.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_IS_PARTICULAR_ITEM)
    private boolean _isParticularItem;

    /** 
     * Serial number. 
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_SERIAL_NUMBER)
    private String _serialNumber;

    /** 
     * Amount. 
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_AMOUNT)
    private int _amount;

    /** 
     * Update date. 
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_UPDATE_DATE)
    private Date _updateDate;

    /**
     * Issue date.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_ISSUE_DATE, persisterClass = SfaDateType.class)
    private SfaDate _issueDate;

    /**
     * Withdraw date.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_WITHDRAW_DATE, persisterClass = SfaDateType.class)
    private SfaDate _withdrawDate;

    /** 
     * State. 
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_STATE, persisterClass = SfaEnumType.class)
    private EntityState _state;

    /**
     * Not annotated as a database field, so it is never written to or read from the table.
     */
    private CharSequence _progressText;

    /**
     * Leaves every field at its default; ORMLite builds entities through a no-argument constructor
     * before filling their columns, and updateFromJson fills them from sync data.
     */
    public CustomerPosBase()
    {
    }

    /**
     * Starts a new Active record with amount zero and the current time as update date; issue and
     * withdraw dates stay null. sku and customer must be non-null, since their ids are read at
     * once.
     */
    public CustomerPosBase(Sku sku, Customer customer, boolean isParticularItem, String serialNumber)
    {
        this._skuUid = sku.getId();
        this._customerUid = customer.getId();
        this._isParticularItem = isParticularItem;
        this._serialNumber = serialNumber;

        this._amount = 0;
        this._updateDate = new Date();
        this._state = EntityState.Active;
    }

    public UUID getSkuUid()
    {
        return this._skuUid;
    }

    /**
     * The SKU is looked up through the DAO by its id on each call rather than held as a field.
     */
    @Override
    public Sku getSku()
    {
        return getDao(Sku.class).load(this._skuUid);
    }

    public UUID getCustomerUid() {
        return this._customerUid;
    }

    public Customer getCustomer()
    {
        return getDao(Customer.class).load(this._customerUid);
    }

    @Override
    public boolean getIsParticularItem()
    {
        return this._isParticularItem;
    }

    public int getAmount()
    {
        return this._amount;
    }

    /**
     * Only assigns the count; the update date is not refreshed, so callers that want it current
     * call setUpdateDate themselves.
     */
    public void setAmount(int amount)
    {
        this._amount = amount;
    }

    @Override
    public String getSerialNumber()
    {
        return this._serialNumber;
    }

    public Date getUpdateDate()
    {
        return this._updateDate;
    }

    public void setUpdateDate(Date updateDate)
    {
        this._updateDate = updateDate;
    }

    /**
     * Returns an issue date.
     *
     * @return Issue date.
     */
    public SfaDate getIssueDate() {
        return _issueDate;
    }

    /**
     * Sets an issue date.
     *
     * @param issueDate Issue date.
     */
    public void setIssueDate(SfaDate issueDate) {
        this._issueDate = issueDate;
    }

    /**
     * Returns a withdraw date.
     *
     * @return Withdraw date.
     */
    public SfaDate getWithdrawDate() {
        return _withdrawDate;
    }

    /**
     * Sets a withdraw date.
     *
     * @param withdrawDate Withdraw date.
     */
    public void setWithdrawDate(SfaDate withdrawDate) {
        this._withdrawDate = withdrawDate;
    }

    public EntityState getState()
    {
        return this._state;
    }

    /**
     * Only assigns the field; unlike the network-segment link's setState, no upload is requested
     * here.
     */
    public void setState(EntityState state)
    {
        this._state = state;
    }

    /**
     * Returns progress text.
     * @return  Text to show as progress.
     */
    public CharSequence getProgressText() {
        return this._progressText;
    }

    /**
     * Sets progress text.
     * @param text              Text to set.
     */
    public void setProgressText(CharSequence text) {
        this._progressText = text;
    }

    /**
     * Id, SkuId, CustomerId, IsParticularItem, Amount, SerialNumber, UpdateDate and State are
     * required, and a missing key throws JSONException. IssueDate and WithdrawDate are read with
     * the true flag, matching their nullable columns.
     */
    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
    {
        this.setId(UUID.fromString(json.getString("Id")));

        UUID skuUid = UUID.fromString(json.getString("SkuId"));
        UUID customerUid = UUID.fromString(json.getString("CustomerId"));
        boolean isParticularItem = json.getBoolean("IsParticularItem");
        int amount = json.getInt("Amount");
        String serialNumber = json.getString("SerialNumber");
        // UpdateDate arrives as a string and is converted by DateUtils.getDateFromAspJson rather
        // than through JsonUtility.
        Date updateDate = DateUtils.getDateFromAspJson(json.getString("UpdateDate"));

        SfaDate issueDate = JsonUtility.GetSfaDate(json, "IssueDate", true);
        SfaDate withdrawDate = JsonUtility.GetSfaDate(json, "WithdrawDate", true);

        EntityState state = JsonUtility.GetEnum(json, "State", false, EntityState.class);

        // All values are parsed before any field is assigned, so a parse failure leaves the
        // columns unchanged, though the id has already been set.
        this.updateProperties(skuUid, customerUid, isParticularItem, amount, serialNumber, updateDate, issueDate, withdrawDate, state);
    }

    /**
     * Overwrites all nine columns at once; the id and the in-memory progress text are left as they
     * are.
     */
    public void updateProperties(UUID skuUid, UUID customerUid, boolean isParticularItem, int amount, String serialNumber,
            Date updateDate, SfaDate issueDate, SfaDate withdrawDate, EntityState state)
    {
        this._skuUid = skuUid;
        this._customerUid = customerUid;
        this._isParticularItem = isParticularItem;
        this._amount = amount;
        this._serialNumber = serialNumber;
        this._updateDate = updateDate;
        this._issueDate = issueDate;
        this._withdrawDate = withdrawDate;
        this._state = state;
    }

    /**
     * The amount is delegated to the collection's modifyValue, which receives the current amount
     * and returns the new one; this runs for every record, while the dates change only for
     * particular items.
     */
    public void updateByPosIssues(PosIssueCollection posIssueCollection)
    {
    	this.setAmount(posIssueCollection.modifyValue(this._amount));

        if (this.getIsParticularItem()) {
        	for (PosIssue posIssueItem : posIssueCollection) {
        		switch (posIssueItem.getType()) {
    				case ISSUE: {
    					// Keeps the latest issue date: an empty date or one earlier than the
    					// event's performed date is replaced, so events can arrive in any order.
    					// Example: stored day 5, then events on day 3 and day 8; day 3 fails the
    					// before test and is skipped, day 8 passes and is stored. An equal date is
    					// left alone.
    					if (this.getIssueDate() == null || this.getIssueDate().before(posIssueItem.getPerformedDate()))
    					{
    						this.setIssueDate(new SfaDate(posIssueItem.getPerformedDate()));
						}
    					break;
                    }
                    case WITHDRAW: {
                        // Withdraw events follow the same latest-date rule, tracked separately
                        // from issue dates.
                        if (this.getWithdrawDate() == null || this.getWithdrawDate().before(posIssueItem.getPerformedDate()))
                        {
                            this.setWithdrawDate(new SfaDate(posIssueItem.getPerformedDate()));
                        }
                    	break;
                    }
                    // Any other issue type has no date effect here; it can only have changed the
                    // amount through modifyValue above.
                    default:
                        break;
                }
        	}
        }
    }
}
