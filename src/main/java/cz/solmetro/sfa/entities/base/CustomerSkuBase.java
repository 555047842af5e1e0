package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.DateUtils;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerSku;
import cz.solmetro.sfa.entities.Sku;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base entity for the customer-to-SKU link, stored in tblCustomerSku. Values arrive from the
 * server through updateFromJson, and the setters clear the changed flag instead of requesting an
 * upload.
 */
public abstract class CustomerSkuBase extends UploadableEntity implements Serializable
{
	
	public static final String FIELD_NAME_CUSTOMER_NUMBER = "customer_number";
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_CUSTOMER_NUMBER)
	private String customerNumber;
	public static final String FIELD_NAME_POSITION = "position";
	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_POSITION)
	private Integer position;
	public static final String FIELD_NAME_PRICE_PCS = "price_pcs";
	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_PRICE_PCS, persisterClass = SfaDecimalType.class)
	private SfaDecimal pricePcs;
	public static final String FIELD_NAME_UPDATE_DATE = "update_date";
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_UPDATE_DATE)
	private Date updateDate;
	public static final String FIELD_NAME_LISTED = "listed";
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_LISTED)
	private boolean listed;
	public static final String FIELD_NAME_CUSTOMER_ID = "customer_id";
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_CUSTOMER_ID)
	private UUID customerId;
	public static final String FIELD_NAME_SKU_ID = "sku_id";
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_SKU_ID)
	private UUID skuId;
	public static final String FIELD_NAME_COMMENT = "comment";
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_COMMENT)
	private String comment;
	
	/**
	 * Table name in the database.
	 */
	public static final String TABLE_NAME = "tblCustomerSku";
	
	/**
	 * Generated serial version UID for Serializable interface.
	 */
	private static final long serialVersionUID = -166960247677746923L;

	/**
	 * Gets the value of the customerNumber property.
	 * 
	 * @return possible object is
	 *         {@link String }
	 *         
	 */
    @JSON(include = true)
	public String getCustomerNumber() {
		return customerNumber;
	}

	/**
	 * Sets the value of the customerNumber property.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 *            
	 */
	public void setCustomerNumber(String value) {
		// Calls setNotChanged rather than requestUpload, so editing this field locally does not
		// queue the record for upload. The other CustomerSku setters follow the same rule.
		this.customerNumber = value;
		setNotChanged();
	}

	/**
	 * Gets the value of the position property.
	 * 
	 * @return possible object is
	 *         {@link Integer }
	 *         
	 */
    @JSON(include = true)
	public Integer getPosition() {
		return position;
	}

	/**
	 * Sets the value of the position property.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link Integer }
	 *            
	 */
	public void setPosition(Integer value) {
		this.position = value;
		setNotChanged();
	}

	/**
	 * Gets the value of the pricePcs property.
	 * 
	 * @return possible object is
	 *         {@link SfaDecimal }
	 *         
	 */
    @JSON(include = true)
	public SfaDecimal getPricePcs() {
		return pricePcs;
	}

	/**
	 * Sets the value of the pricePcs property.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link SfaDecimal }
	 *            
	 */
	public void setPricePcs(SfaDecimal value) {
		this.pricePcs = value;
		setNotChanged();
	}

	/**
	 * Gets the value of the updateDate property.
	 * 
	 * @return possible object is
	 *         {@link Date }
	 *         
	 */
    @JSON(include = true)
	public Date getUpdateDate() {
		return updateDate;
	}

	/**
	 * Sets the value of the updateDate property.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link Date }
	 *            
	 */
	public void setUpdateDate(Date value) {
		this.updateDate = value;
		setNotChanged();
	}

	/**
	 * Gets the value of the listed property.
	 * 
	 */
    @JSON(include = true)
	public boolean isListed() {
		return listed;
	}

	/**
	 * Sets the value of the listed property.
	 * 
	 */
	public void setListed(boolean value) {
		this.listed = value;
		setNotChanged();
	}

	/**
	 * Gets the value of the customerId property.
	 * 
	 * @return possible object is
	 *         {@link UUID }
	 *         
	 */
    @JSON(include = true)
	public UUID getCustomerId() {
		return customerId;
	}

	/**
	 * Gets referenced object - Customer.
	 * 
	 * @return possible object is
	 *         {@link Customer }
	 *         
	 */
    @JSON(include = false)
	public Customer getCustomer() {
		// Loads the customer from the database on every call, with no caching. The result depends
		// on what the DAO's load returns when customerId matches no row.
		return getDao(Customer.class).load(customerId);
	}
    
    
	/**
	 * Gets the value of the skuId property.
	 * 
	 * @return possible object is
	 *         {@link UUID }
	 *         
	 */
    @JSON(include = true)
	public UUID getSkuId() {
		return skuId;
	}

	/**
	 * Gets referenced object - Sku.
	 * 
	 * @return possible object is
	 *         {@link Sku }
	 *         
	 */
    @JSON(include = false)
	public Sku getSku() {
		// Each call makes a fresh DAO lookup by skuId, so code that calls this in a loop or a
		// comparator pays that database cost every time.
		return getDao(Sku.class).load(skuId);
	}
    
    
	/**
	 * Gets the value of the comment property.
	 * 
	 * @return possible object is
	 *         {@link String }
	 *         
	 */
    @JSON(include = true)
	public String getComment() {
		return comment;
	}

	/**
	 * Sets the value of the comment property.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 *            
	 */
	public void setComment(String value) {
		this.comment = value;
		setNotChanged();
	}
    
	/**
	 * Updates CustomerSku from SFA version object
	 * @param obj JSON object
	 * @throws JSONException, SQLException, SfaException
	 */
	@Override
	public void updateFromJson(JSONObject obj) throws JSONException, SQLException, SfaException {

		// The Id must be a valid UUID string. A missing key makes getString throw JSONException,
		// and a malformed value makes fromString throw IllegalArgumentException before any field
		// is changed.
		this.setId(UUID.fromString(obj.getString("Id")));

		String customerNumber = obj.getString("CustomerNumber");
		// Position is nullable in the table, so a JSON null is kept as null instead of being read
		// as a number.
		Integer position = (obj.isNull("Position") ? null : obj.getInt("Position"));
		SfaDecimal pricePcs = JsonUtility.GetSfaDecimal(obj, "PricePcs", true);
		// UpdateDate comes in the ASP.NET JSON date format and is turned into a Date by DateUtils.
		Date updateDate = DateUtils.getDateFromAspJson(obj.getString("UpdateDate")); 
		boolean listed = obj.getBoolean("Listed");
		// The false argument matches the non-null customer_id column, while ParentId in
		// CustomerTypeBase passes true for a nullable column.
		UUID customerId = JsonUtility.GetUUID(obj, "CustomerId", false);
		UUID skuId = JsonUtility.GetUUID(obj, "SkuId", false);
		String comment = obj.getString("Comment");

		// All values are read before any field is assigned, so a parse failure partway through
		// leaves the existing fields as they were. Only the id has already been set by then.
		updateProperties( customerNumber, position, pricePcs, updateDate, listed, customerId, skuId, comment);
	}

	/**
	 * Prepares the object with data from server.
	 * 
	 * @param customerNumber Customer number
	 * @param position Position
	 * @param pricePcs Price PCS
	 * @param updateDate Update Date
	 * @param listed Listed
	 * @param customerId Customer Id
	 * @param skuId Sku Id
	 * @param comment Comment
	 */
	public void updateProperties(String customerNumber, Integer position, SfaDecimal pricePcs, Date updateDate, boolean listed, UUID customerId, UUID skuId, String comment)
	{
		// Set the attribute values
		this.customerNumber = customerNumber;
		// This assigns the fields directly without calling setNotChanged or requestUpload, so the
		// change-tracking state is left as it was.
		this.position = position;
		this.pricePcs = pricePcs;
		this.updateDate = updateDate;
		this.listed = listed;
		this.customerId = customerId;
		this.skuId = skuId;
		this.comment = comment;
	}
    
    /**
     * Comparator used for sorting all items by name
     */
    public static Comparator<CustomerSku> nameComparator = new Comparator<CustomerSku>() 
    {
        // Compares SKU names, which costs two database loads per comparison. It throws
        // NullPointerException if either SKU or its name is null.
        @Override
        public int compare(CustomerSku obj1, CustomerSku obj2) 
        {
           return obj1.getSku().getName().compareTo(obj2.getSku().getName());
        }
    };

    /**
     * Comparator used for sorting all items by price
     */
    public static Comparator<CustomerSku> priceComparator = new Comparator<CustomerSku>() 
    {
        @Override
        public int compare(CustomerSku obj1, CustomerSku obj2)
        {
            // A null price sorts before any price, and two null prices compare as equal.
            if (obj1.getPricePcs() == null)
            {
            	return obj2.getPricePcs() == null ? 0 : -1;
            }
            else if (obj2.getPricePcs() == null)
            {
            	return 1;
            }
            else
            {
            	return obj1.getPricePcs().compareTo(obj2.getPricePcs());
            }
        }
    };

    /**
     * Comparator used for sorting all items by listing status
     */
    public static Comparator<CustomerSku> listingComparator = new Comparator<CustomerSku>() 
    {
        @Override
        public int compare(CustomerSku obj1, CustomerSku obj2) 
        {
        	// Unlisted items sort before listed ones, and items with the same status compare as
        	// equal.
        	if (obj1.isListed() == true && obj2.isListed() == false)
        	{
        		return 1;
        	}
        	else if (obj1.isListed() == false && obj2.isListed() == true)
        	{
        		return -1;
        	}
        	else
        	{
        		return 0;
        	}
        }
    };

	/* (non-Javadoc)
	 * @see cz.solmetro.amber.entities.UploadableEntity#finishUpload()
	 */
	@Override
	public void finishUpload() 
	{
		// Mark the entity as not changed
		this.setNotChanged();
	}
}
