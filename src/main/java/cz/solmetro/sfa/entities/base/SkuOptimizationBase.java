/*
 * Maps one optimisation record per SKU: a stock count, in-stock and on-sale flags, an optional
 * substitute SKU, and an optional on-sale start date. Setters report changes to the inherited
 * upload tracking. updateFromJson parses the server JSON and hands the values to updateProperties,
 * which overwrites the fields without reporting changes. finishUpload resets the changed state
 * after an upload.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.properties.DateProperty;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Sku;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SkuOptimizationBase extends UploadableEntity implements Serializable {

	private static final long serialVersionUID = -2743733550981409522L;

	public final static String TABLE_NAME = "tblSkuOptimization";

	public final static String FIELD_NAME_SKU_UID = "sku_id";
	public final static String FIELD_NAME_ON_STOCK_COUNT = "on_stock_count";
	public final static String FIELD_NAME_IS_IN_STOCK = "is_in_stock";
	public final static String FIELD_NAME_IS_ON_SALE = "is_on_sale";
	public final static String FIELD_NAME_SUBSTITUTE_SKU_ID = "substitute_sku_id";
	public final static String FIELD_NAME_IS_ON_SALE_START_DATE = "is_on_sale_start_date";
	
	// FK
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_SKU_UID, index = true)
	private UUID _skuUid;

	/**
	 * The decimal and date columns use custom persisters and may be null. The two flags may not.
	 */
	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_ON_STOCK_COUNT, persisterClass = SfaDecimalType.class)
	private SfaDecimal _onStockCount;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_IS_IN_STOCK)
	private boolean _isInStock;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_IS_ON_SALE)
	private boolean _isOnSale;

	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_SUBSTITUTE_SKU_ID)
	private UUID _substituteSkuId;
	
	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_IS_ON_SALE_START_DATE, persisterClass = SfaDateType.class)
	private SfaDate _isOnSaleStartDate;
	
	// ------------------------------------------------------------
	// PROPERTIES
	// ------------------------------------------------------------
	public static class Properties {
		public final static EntityObjectProperty<Sku> SUBSTITUTE_SKU = new EntityObjectProperty<Sku>(R.string.substitute_sku, new DefaultNameFormatter());
		public final static DateProperty IS_ON_SALE_START_DATE = new DateProperty(R.string.is_on_sale_start_date);
	}
	// ------------------------------------------------------------
	// EOF PROPERTIES
	// ------------------------------------------------------------

	@JSON(include = true)
	public UUID getSkuUid() {
		return _skuUid;
	}

	public void setSkuUid(UUID skuUid) {
		requestUpload(_skuUid, skuUid);
		_skuUid = skuUid;
	}

	/**
	 * The SKU is reloaded through the DAO on each call, and it is excluded from JSON.
	 */
	@JSON(include = false)
	public Sku getSku() {
		return getDao(Sku.class).load(_skuUid);
	}

	@JSON(include = true)
	public SfaDecimal getOnStockCount() {
		return _onStockCount;
	}

	public void setOnStockCount(SfaDecimal onStockCount) {
		requestUpload(_onStockCount, onStockCount);
		_onStockCount = onStockCount;
	}

	@JSON(include = true)
	public boolean getIsInStock() {
		return _isInStock;
	}

	public void setIsInStock(boolean isInStock) {
		requestUpload(_isInStock, isInStock);
		_isInStock = isInStock;
	}

	@JSON(include = true)
	public boolean getIsOnSale() {
		return _isOnSale;
	}
	
	public void setIsOnSale(boolean isOnSale) {
		requestUpload(_isOnSale,isOnSale);
		_isOnSale = isOnSale;
	}
	
	@JSON(include = true)
	public UUID getSubstituteSkuId() {
		return _substituteSkuId;
	}

	@JSON(include = false)
	public Sku getSubstituteSku() {
		return getDao(Sku.class).load(_substituteSkuId);
	}
	
	/**
	 * Java evaluates arguments left to right, so the old _substituteSkuId is read as the second
	 * argument before the third argument, an assignment, overwrites it. The id stored is whatever
	 * getNullableId returns for the given SKU.
	 */
	public void setSubstituteSku(Sku substituteSku) {
		requestUpload(Properties.SUBSTITUTE_SKU, _substituteSkuId, _substituteSkuId = getNullableId(substituteSku));
	}
	
	public SfaDate getIsOnSaleStartDate() {
		return _isOnSaleStartDate;
	}

	public void setIsOnSaleStartDate(SfaDate isOnSaleStartDate) {
		requestUpload(Properties.IS_ON_SALE_START_DATE, _isOnSaleStartDate, _isOnSaleStartDate = isOnSaleStartDate);
	}
	
	
	@Override
	public void updateFromJson(JSONObject jsonObject) throws JSONException, SQLException, SfaException {
		// Id is read with org.json's getString, which throws JSONException when the key is
		// missing, and UUID.fromString throws on a malformed value.
		setId((UUID.fromString(jsonObject.getString("Id"))));

		// SkuId and OnStockCount are checked with isNull first, so an explicit JSON null becomes a
		// Java null instead of reaching the parser.
		updateProperties(
			jsonObject.isNull("SkuId") ? null : UUID.fromString(jsonObject.getString("SkuId")),
			jsonObject.isNull("OnStockCount") ? null : JsonUtility.GetSfaDecimal(jsonObject, "OnStockCount", true),
			JsonUtility.GetBoolean(jsonObject, "IsInStock", false),
			JsonUtility.GetBoolean(jsonObject, "IsOnSale", false),
			JsonUtility.GetUUID(jsonObject, "SubstituteSkuId",true),
			JsonUtility.GetSfaDate(jsonObject, "IsOnSaleStartDate", true)
			);
	}

	/**
	 * Fields are assigned directly, bypassing requestUpload, so loading server data leaves the
	 * change state as it was.
	 */
	public void updateProperties(
		UUID skuUid, 
		SfaDecimal onStockCount,
		boolean isInStock,
		boolean isOnSale,
		UUID substituteSkuId,
		SfaDate isOnSaleStartDate
	) {
		_skuUid = skuUid;
		_onStockCount = onStockCount;
		_isInStock = isInStock;
		_isOnSale = isOnSale;
		_substituteSkuId = substituteSkuId;
		_isOnSaleStartDate = isOnSaleStartDate;
	}

	@Override
	public void finishUpload() {
		// This runs after a successful upload, so that the next change is detected relative to the
		// uploaded values.
		setNotChanged();		
	}
}
