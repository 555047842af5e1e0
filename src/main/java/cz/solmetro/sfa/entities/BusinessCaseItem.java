/*
 * Maps one line item of a business case, stored in tblBusinessCaseItem, through ORMLite and moves
 * it to and from JSON. Each item points to its parent through businessCaseId and to a product
 * record through skuId, and both can be loaded through getDao. Setters follow the same save-old,
 * assign, requestUpload sequence as BusinessCase. updateFromJson assigns fields directly from the
 * JSONObject, and getJsonData snapshots them into a Json object. The revenue values are stored as
 * given and are not computed in this class.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IJsonProvider;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.JsonUtility;

import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The table name is taken from Fields.TABLE_NAME, so the mapping and the constant stay in step.
 */
@DatabaseTable(tableName = BusinessCaseItem.Fields.TABLE_NAME)
public class BusinessCaseItem extends UploadableEntity implements IJsonProvider {
	private static final long serialVersionUID = 1L;
	public static class Fields extends UploadableEntity.Fields {
		public static final String TABLE_NAME = "tblBusinessCaseItem";
		public static final String BUSINESS_CASE_ID = "business_case_id";
		public static final String SKU_ID = "sku_id";
		public static final String REVENUE_FROM_DATE = "revenue_from_date";
		public static final String REVENUE_TO_DATE = "revenue_to_date";
		public static final String MONTHLY_SALES_AMOUNT = "monthly_sales_amount";
		public static final String PRICE_PER_BASIC_UNIT = "price_per_basic_unit";
		public static final String MONTHLY_REVENUE = "monthly_revenue";
		public static final String NOMINAL_REVENUE = "nominal_revenue";
		public static final String POSITION = "position";
		public static final String STATE = "state";
		public static final String UPDATED_DATETIME = "updated_datetime";
	}
	/**
	 * Final snapshot built from the getters. The two int fields are real copies, while the date,
	 * decimal and Date fields share the entity's references.
	 */
	public static class Json extends SfaEntity.Json {
		public final UUID businessCaseId;
		public final UUID skuId;
		public final SfaDate revenueFromDate;
		public final SfaDate revenueToDate;
		public final int monthlySalesAmount;
		public final SfaDecimal pricePerBasicUnit;
		public final SfaDecimal monthlyRevenue;
		public final SfaDecimal nominalRevenue;
		public final int position;
		public final EntityState state;
		public final Date updatedDatetime;
		
		public Json(BusinessCaseItem bci) {
			super(bci);
			businessCaseId = bci.getBusinessCaseId();
			skuId = bci.getSkuId();
			revenueFromDate = bci.getRevenueFromDate();
			revenueToDate = bci.getRevenueToDate();
			monthlySalesAmount = bci.getMonthlySalesAmount();
			pricePerBasicUnit = bci.getPricePerBasicUnit();
			monthlyRevenue = bci.getMonthlyRevenue();
			nominalRevenue = bci.getNominalRevenue();
			position = bci.getPosition();
			state = bci.getState();
			updatedDatetime = bci.getUpdatedDatetime();
		}
	}

	/**
	 * Indexed foreign id, which speeds up looking up all items of one business case;
	 * getBusinessCase loads the parent freshly on each call.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.BUSINESS_CASE_ID, index = true)
	private UUID businessCaseId;
	public UUID getBusinessCaseId() {return businessCaseId;}
	
	public BusinessCase getBusinessCase() {
		return getDao(BusinessCase.class).load(businessCaseId);
	}
	
	public void setBusinessCaseId(UUID businessCaseId) {
		UUID sv = this.businessCaseId;
		this.businessCaseId = businessCaseId;
		requestUpload(sv, this.businessCaseId);
	}

	/**
	 * Also indexed; getSku loads the referenced Sku by this id on each call, with no caching.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.SKU_ID, index = true)
	private UUID skuId;
	public UUID getSkuId() {return skuId;}
	
	public Sku getSku() {
		return getDao(Sku.class).load(skuId);
	}
	
	public void setSkuId(UUID skuId) {
		UUID sv = this.skuId;
		this.skuId = skuId;
		requestUpload(sv, this.skuId);
	}

	@DatabaseField(canBeNull = false, columnName = Fields.REVENUE_FROM_DATE, persisterClass = SfaDateType.class)
	private SfaDate revenueFromDate;
	public SfaDate getRevenueFromDate() {return revenueFromDate;}
	
	public void setRevenueFromDate(SfaDate revenueFromDate) {
		SfaDate sv = this.revenueFromDate;
		this.revenueFromDate = revenueFromDate;
		requestUpload(sv, this.revenueFromDate);
	}

	@DatabaseField(canBeNull = false, columnName = Fields.REVENUE_TO_DATE, persisterClass = SfaDateType.class)
	private SfaDate revenueToDate;
	public SfaDate getRevenueToDate() {return revenueToDate;}
	
	public void setRevenueToDate(SfaDate revenueToDate) {
		SfaDate sv = this.revenueToDate;
		this.revenueToDate = revenueToDate;
		requestUpload(sv, this.revenueToDate);
	}

	@DatabaseField(canBeNull = false, columnName = Fields.MONTHLY_SALES_AMOUNT)
	private int monthlySalesAmount;
	public int getMonthlySalesAmount() {return monthlySalesAmount;}
	
	/**
	 * The int setters box the old value into an Integer so requestUpload receives it as an object,
	 * just as the object-typed setters pass theirs.
	 */
	public void setMonthlySalesAmount(int monthlySalesAmount) {
		Integer sv = this.monthlySalesAmount;
		this.monthlySalesAmount = monthlySalesAmount;
		requestUpload(sv, this.monthlySalesAmount);
	}

	@DatabaseField(canBeNull = false, columnName = Fields.PRICE_PER_BASIC_UNIT, persisterClass = SfaDecimalType.class)
	private SfaDecimal pricePerBasicUnit;
	public SfaDecimal getPricePerBasicUnit() {return pricePerBasicUnit;}
	
	public void setPricePerBasicUnit(SfaDecimal pricePerBasicUnit) {
		SfaDecimal sv = this.pricePerBasicUnit;
		this.pricePerBasicUnit = pricePerBasicUnit;
		requestUpload(sv, this.pricePerBasicUnit);
	}

	/**
	 * Monthly and nominal revenue are stored exactly as set; nothing here derives them from
	 * monthlySalesAmount or pricePerBasicUnit, so callers must keep them consistent themselves.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.MONTHLY_REVENUE, persisterClass = SfaDecimalType.class)
	private SfaDecimal monthlyRevenue;
	public SfaDecimal getMonthlyRevenue() {return monthlyRevenue;}
	
	public void setMonthlyRevenue(SfaDecimal monthlyRevenue) {
		SfaDecimal sv = this.monthlyRevenue;
		this.monthlyRevenue = monthlyRevenue;
		requestUpload(sv, this.monthlyRevenue);
	}

	@DatabaseField(canBeNull = false, columnName = Fields.NOMINAL_REVENUE, persisterClass = SfaDecimalType.class)
	private SfaDecimal nominalRevenue;
	public SfaDecimal getNominalRevenue() {return nominalRevenue;}
	
	public void setNominalRevenue(SfaDecimal nominalRevenue) {
		SfaDecimal sv = this.nominalRevenue;
		this.nominalRevenue = nominalRevenue;
		requestUpload(sv, this.nominalRevenue);
	}

	/**
	 * A plain stored int; this class does not check that positions are unique or consecutive
	 * within a business case.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.POSITION)
	private int position;
	public int getPosition() {return position;}
	
	public void setPosition(int position) {
		Integer sv = this.position;
		this.position = position;
		requestUpload(sv, this.position);
	}

	@DatabaseField(canBeNull = false, columnName = Fields.STATE, persisterClass = SfaEnumType.class)
	private EntityState state;
	public EntityState getState() {return state;}
	
	public void setState(EntityState state) {
		EntityState sv = this.state;
		this.state = state;
		requestUpload(sv, this.state);
	}

	@DatabaseField(canBeNull = false, columnName = Fields.UPDATED_DATETIME)
	private Date updatedDatetime;
	public Date getUpdatedDatetime() {return updatedDatetime;}
	
	public void setUpdatedDatetime(Date updatedDatetime) {
		Date sv = this.updatedDatetime;
		this.updatedDatetime = updatedDatetime;
		requestUpload(sv, this.updatedDatetime);
	}
	
	/**
	 * Every flag is false, matching the rule that all columns of this table are declared canBeNull
	 * = false; the id alone goes through setId, and the rest bypass their setters.
	 */
	@Override
	public void updateFromJson(JSONObject jo) throws JSONException,
			SQLException, SfaException {
		setId(JsonUtility.GetUUID(jo, "Id", false));
		businessCaseId = JsonUtility.GetUUID(jo, "BusinessCaseId", false);
		skuId = JsonUtility.GetUUID(jo, "SkuId", false);
		revenueFromDate = JsonUtility.GetSfaDate(jo, "RevenueFromDate", false);
		revenueToDate = JsonUtility.GetSfaDate(jo, "RevenueToDate", false);
		// The value returned by GetInteger is stored in a primitive int field, so the field cannot
		// hold null.
		monthlySalesAmount = JsonUtility.GetInteger(jo, "MonthlySalesAmount", false);
		pricePerBasicUnit = JsonUtility.GetSfaDecimal(jo, "PricePerBasicUnit", false);
		monthlyRevenue = JsonUtility.GetSfaDecimal(jo, "MonthlyRevenue", false);
		nominalRevenue = JsonUtility.GetSfaDecimal(jo, "NominalRevenue", false);
		position = JsonUtility.GetInteger(jo, "Position", false);
		state = JsonUtility.GetEnum(jo, "State", false, EntityState.class);
		updatedDatetime = JsonUtility.GetDate(jo, "UpdatedDatetime", false);
	}

	/**
	 * Only the inherited setNotChanged is called; the class adds no cleanup of its own.
	 */
	@Override
	public void finishUpload() {
		this.setNotChanged();
	}

	/**
	 * A new Json snapshot is built on each call, so it holds the values present at that moment.
	 */
	@Override
	public Object getJsonData() {
		return new Json(this);
	}
}
