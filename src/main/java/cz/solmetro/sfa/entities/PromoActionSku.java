/*
 * Maps one row of tblPromoActionSku, which assigns a promo action either to a single SKU or to a
 * whole SKU category. The row carries the commercial terms: amounts, action and recommended
 * prices, discount rate, planned and actual sales, and two flags. Values arrive from the server
 * through updateFromJson and are persisted by ORMLite through the @DatabaseField columns. flexjson
 * writes them out through the getters marked @JSON(include = true). The related PromoAction, Sku
 * and SkuCategory are loaded through the DAO on every call and excluded from JSON, so only their
 * ids are serialized.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.formatters.SfaDecimalFormatter;
import cz.solmetro.amber.formatters.SfaDecimalPriceFormatter;
import cz.solmetro.amber.properties.SfaDecimalProperty;
import cz.solmetro.amber.properties.StringProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = PromoActionSku.Fields.TABLE_NAME)
public class PromoActionSku extends UploadableEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Column names for the mapping; PROMO_ACTION_ID is declared with an index on the field below,
	 * which serves lookups of all rows for one promo action.
	 */
	public static class Fields extends UploadableEntity.Fields
	{
		public static final String TABLE_NAME = "tblPromoActionSku";
		
		public static final String PROMO_ACTION_ID = "promo_action_id";
		public static final String SKU_CATEGORY_ID = "sku_category_id";
		public static final String SKU_ID = "sku_id";
		public static final String AMOUNT = "amount";
		public static final String BONUS_AMOUNT = "bonus_amount";
		public static final String ACTION_PRICE = "action_price";
		public static final String RECOMMENDED_RETAIL_PRICE = "recommended_retail_price";
		public static final String IS_BONUS_ITEM = "is_bonus_item";
		public static final String DISCOUNT_RATE = "discount_rate";
		public static final String PLAN = "plan";
		public static final String SALES = "sales";
		public static final String COMMENT = "comment";
		public static final String STATE = "state";
		public static final String USE_CUSTOMER_INVOICE_RABAT = "use_customer_invoice_rabat";
	}
	
	/**
	 * Display metadata: the action price uses the price formatter and the discount rate the shared
	 * percent formatter; SKU_NAME and SKU_CODE supply captions for name and code.
	 */
	public static class Properties
	{
		public static final SfaDecimalProperty ACTION_PRICE = new SfaDecimalProperty(R.string.action_price, new SfaDecimalPriceFormatter(""));
		public static final SfaDecimalProperty DISCOUNT_RATE = new SfaDecimalProperty(R.string.discount_rate, new SfaDecimalFormatter(TextUtils.percentFormatter));
		
		public static final StringProperty SKU_NAME = new StringProperty(R.string.name);
		public static final StringProperty SKU_CODE = new StringProperty(R.string.code);
	}
	
	@DatabaseField(canBeNull = false, columnName = Fields.PROMO_ACTION_ID, index = true)
	private UUID _promoActionUid;
	
	@JSON(include = true)
	public UUID getPromoActionId()
	{
		return _promoActionUid;
	}
	
	/**
	 * Unlike PromoActionGift, no cache is kept: each call queries the DAO again, so a caller that
	 * needs the object repeatedly should hold on to the result.
	 */
	@JSON(include = false)
	public PromoAction getPromoAction()
	{
		return this.getDao(PromoAction.class).load(_promoActionUid);
	}
	
	/**
	 * Nullable; when it is null, the row applies to the category in _skuCategoryUid instead.
	 */
	@DatabaseField(canBeNull = true, columnName = Fields.SKU_ID)
	private UUID _skuUid;
	
	@JSON(include = true)
	public UUID getSkuId()
	{
		return _skuUid;
	}
	
	@JSON(include = false)
	public Sku getSku()
	{
		return this.getDao(Sku.class).load(_skuUid);
	}
	
	@DatabaseField(canBeNull = true, columnName = Fields.SKU_CATEGORY_ID)
	private UUID _skuCategoryUid;
	
	@JSON(include = true)
	public UUID getSkuCategoryId()
	{
		return _skuCategoryUid;
	}
	
	@JSON(include = false)
	public SkuCategory getSkuCategory()
	{
		return this.getDao(SkuCategory.class).load(_skuCategoryUid);
	}
	
	/**
	 * A set SKU id wins, and the category is used only when _skuUid is null.
	 */
	public IPromoActionSkuAssignable getAssignedEntity()
	{
		if (_skuUid != null)
			return getSku();
		else
			return getSkuCategory();
	}
	
	/**
	 * Returns the empty string when nothing resolves, so display and sorting never see null.
	 */
	public String getAssignedEntityName()
	{
		IPromoActionSkuAssignable entity = getAssignedEntity();
		return entity == null ? "" : entity.getName();
	}
	
	@DatabaseField(canBeNull = true, columnName = Fields.AMOUNT)
	private Integer _amount;
	
	@JSON(include = true)
	public Integer getAmount()
	{
		return _amount;
	}
	
	@DatabaseField(canBeNull = true, columnName = Fields.BONUS_AMOUNT)
	private Integer _bonusAmount;
	
	@JSON(include = true)
	public Integer getBonusAmount()
	{
		return _bonusAmount;
	}
	
	@DatabaseField(canBeNull = true, columnName = Fields.ACTION_PRICE, persisterClass = SfaDecimalType.class)
	private SfaDecimal _actionPrice;
	
	@JSON(include = true)
	public SfaDecimal getActionPrice()
	{
		return _actionPrice;
	}
	
	/**
	 * Declared non-null, unlike the other Boolean column, _useCustomerInvoiceRabat.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.IS_BONUS_ITEM)
	private Boolean _isBonusItem;
	
	@JSON(include = true)
	public Boolean getIsBonusItem()
	{
		return _isBonusItem;
	}
	
	@DatabaseField(canBeNull = true, columnName = Fields.DISCOUNT_RATE, persisterClass = SfaDecimalType.class)
	private SfaDecimal _discountRate;
	
	@JSON(include = true)
	public SfaDecimal getDiscountRate()
	{
		return _discountRate;
	}
	
	/**
	 * Planned sales figure, filled from the JSON key PlannedSalesAmount.
	 */
	@DatabaseField(canBeNull = true, columnName = Fields.PLAN, persisterClass = SfaDecimalType.class)
	private SfaDecimal _plan;
	
	@JSON(include = true)
	public SfaDecimal getPlan()
	{
		return _plan;
	}
	
	/**
	 * Actual sales figure, filled from the JSON key ActualSalesAmount.
	 */
	@DatabaseField(canBeNull = true, columnName = Fields.SALES, persisterClass = SfaDecimalType.class)
	private SfaDecimal _sales;
	
	@JSON(include = true)
	public SfaDecimal getSales()
	{
		return _sales;
	}
	
	@DatabaseField(canBeNull = false, columnName = Fields.COMMENT)
	private String _comment;
	
	@JSON(include = true)
	public String getComment()
	{
		return _comment;
	}
	
	@DatabaseField(canBeNull = false, columnName = Fields.STATE, persisterClass = SfaEnumType.class)
	private EntityState _state;
	
	@JSON(include = true)
	public EntityState getState()
	{
		return _state;
	}
	
	@DatabaseField(canBeNull = true, columnName = Fields.RECOMMENDED_RETAIL_PRICE, persisterClass = SfaDecimalType.class)
	private SfaDecimal _recommendedRetailPrice;
	
	@JSON(include = true)
	public SfaDecimal getRecommendedRetailPrice()
	{
		return _recommendedRetailPrice;
	}
	
	@DatabaseField(canBeNull = true, columnName = Fields.USE_CUSTOMER_INVOICE_RABAT)
	private Boolean _useCustomerInvoiceRabat;
	
	@JSON(include = true)
	public Boolean getUseCustomerInvoiceRabat()
	{
		return _useCustomerInvoiceRabat;
	}
	
	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
	{
		setId(JsonUtility.GetUUID(json, "Id", false));
		
		// JSON keys match the field names except PlannedSalesAmount and ActualSalesAmount, which
		// fill plan and sales. Id, PromoActionId, IsBonusItem and State pass the false flag, and
		// their columns are declared non-null; the others pass true.
		updateProperties(JsonUtility.GetUUID(json, "PromoActionId", false),
		                 JsonUtility.GetUUID(json, "SkuId", true),
		                 JsonUtility.GetUUID(json, "SkuCategoryId", true),
		                 JsonUtility.GetInteger(json, "Amount", true),
		                 JsonUtility.GetInteger(json, "BonusAmount", true),
		                 JsonUtility.GetSfaDecimal(json, "ActionPrice", true),
		                 JsonUtility.GetBoolean(json, "IsBonusItem", false),
		                 JsonUtility.GetSfaDecimal(json, "DiscountRate", true),
		                 JsonUtility.GetSfaDecimal(json, "PlannedSalesAmount", true),
		                 JsonUtility.GetSfaDecimal(json, "ActualSalesAmount", true),
		                 JsonUtility.GetString(json, "Comment"),
		                 JsonUtility.GetEnum(json, "State", false, EntityState.class),
		                 JsonUtility.GetSfaDecimal(json, "RecommendedRetailPrice", true),
		                 JsonUtility.GetBoolean(json, "UseCustomerInvoiceRabat", true));
	}
	
	/**
	 * Arguments must follow this exact order: several share a type (three UUIDs, two Integers,
	 * five SfaDecimals, two Booleans), so a swap still compiles and silently stores values in the
	 * wrong columns.
	 */
	public void updateProperties(UUID promoActionUid, UUID skuUid, UUID skuCategoryUid, Integer amount, Integer bonusAmount, SfaDecimal actionPrice, Boolean isBonusItem, SfaDecimal discountRate, SfaDecimal plan, SfaDecimal sales, String comment, EntityState state, SfaDecimal recommendedRetailPrice, Boolean useCustomerInvoiceRabat)
	{
		this._promoActionUid = promoActionUid;
		this._skuUid = skuUid;
		this._skuCategoryUid = skuCategoryUid;
		this._amount = amount;
		this._bonusAmount = bonusAmount;
		this._actionPrice = actionPrice;
		this._isBonusItem = isBonusItem;
		this._discountRate = discountRate;
		this._plan = plan;
		this._sales = sales;
		this._comment = comment;
		this._state = state;
		this._recommendedRetailPrice = recommendedRetailPrice;
		this._useCustomerInvoiceRabat = useCustomerInvoiceRabat;
	}
	
	@Override
	public void finishUpload()
	{
		// Resets the entity's change mark once the upload finishes.
		this.setNotChanged();
	}
	
	/**
	 * Sorts in place by the resolved SKU or category name with the default-locale Collator; each
	 * comparison loads both assigned entities from the DAO, so large lists cause many queries.
	 */
	public static void sortBySkuName(List<PromoActionSku> items)
	{
		Collections.sort(items, new Comparator<PromoActionSku>()
		{
			@Override
			public int compare(PromoActionSku item1, PromoActionSku item2)
			{
				String s1 = item1.getAssignedEntityName();
				String s2 = item2.getAssignedEntityName();
				return Collator.getInstance().compare(s1, s2);
			}
		});
	}
}
