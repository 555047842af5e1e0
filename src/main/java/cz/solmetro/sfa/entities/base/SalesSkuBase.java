/*
 * Maps one row of tblSalesSku through ORMLite annotations: planned and actual piece counts and
 * turnover for a SKU in a given month and year, with optional links to a category, customer, area,
 * type and brand. Values arrive through updateFromJson, which reads every key from a JSONObject
 * and passes them all to updateProperties in a single call. Linked area, type and brand entities
 * are not stored. Their getters resolve the stored UUID through getDao(...).load each time they
 * are called. The flexjson annotations include the area and type ids in serialized output and
 * exclude the loaded objects.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.dao.wrapper.ISalesSkuWrapper;
import cz.solmetro.sfa.entities.SalesSkuType;
import cz.solmetro.sfa.entities.SkuBrand;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SalesSkuBase extends SfaEntity implements Serializable,
		ISalesSkuWrapper {

	private static final long serialVersionUID = -8369040277242440874L;

	public static final String		 TABLE_NAME = "tblSalesSku";

	public static final String FIELD_NAME_STATE = "state";
	public static final String FIELD_NAME_SKU_ID = "sku_id";
	public static final String FIELD_NAME_MONTH = "month";
	public static final String FIELD_NAME_YEAR = "year";
	public static final String FIELD_NAME_PCS_PLAN = "pcs_plan";
	public static final String FIELD_NAME_PCS_ACTUAL = "pcs_actual";
	public static final String FIELD_NAME_TURNOVER_PLAN = "turnover_plan";
	public static final String FIELD_NAME_TURNOVER_ACTUAL = "turnover_actual";
	public static final String FIELD_NAME_SKU_CATEGORY_ID = "sku_category_id";
	public static final String FIELD_NAME_SKU_BRAND_ID = "sku_brand_id";
	public static final String FIELD_NAME_CUSTOMER_ID = "customer_id";
	public static final String FIELD_NAME_AREA_ID = "area_id";
	public static final String FIELD_NAME_TYPE_ID = "type_id";

	/**
	 * Stored through SfaEnumType rather than the default enum handling; the column is non-null.
	 */
	@DatabaseField(columnName = FIELD_NAME_STATE, canBeNull = false, persisterClass = SfaEnumType.class)
    private EntityState state;

	/**
	 * Nullable column; updateFromJson reads it with the flag true, and every nullable UUID here is
	 * read the same way.
	 */
	@DatabaseField(columnName = FIELD_NAME_SKU_ID, canBeNull = true)
    private UUID skuId;

	/**
	 * Primitive int, so an unset month is 0 rather than null; updateFromJson fills it with
	 * json.getInt, which throws JSONException when the key is missing.
	 */
	@DatabaseField(columnName = FIELD_NAME_MONTH, canBeNull = false)
    private int month;

	@DatabaseField(columnName = FIELD_NAME_YEAR, canBeNull = false)
    private int year;

	/**
	 * The four decimal columns are non-null, are stored through SfaDecimalType, and are read in
	 * updateFromJson with the flag false.
	 */
	@DatabaseField(columnName = FIELD_NAME_PCS_PLAN, canBeNull = false, persisterClass = SfaDecimalType.class)
    private SfaDecimal pcsPlan;

	@DatabaseField(columnName = FIELD_NAME_PCS_ACTUAL, canBeNull = false, persisterClass = SfaDecimalType.class)
    private SfaDecimal pcsActual;

	@DatabaseField(columnName = FIELD_NAME_TURNOVER_PLAN, canBeNull = false, persisterClass = SfaDecimalType.class)
    private SfaDecimal turnoverPlan;

	@DatabaseField(columnName = FIELD_NAME_TURNOVER_ACTUAL, canBeNull = false, persisterClass = SfaDecimalType.class)
    private SfaDecimal turnoverActual;

	@DatabaseField(columnName = FIELD_NAME_SKU_CATEGORY_ID, canBeNull = true)
    private UUID skuCategoryId;

	@DatabaseField(columnName = FIELD_NAME_CUSTOMER_ID, canBeNull = true)
    private UUID customerId;

	@DatabaseField(columnName = FIELD_NAME_AREA_ID, canBeNull = true)
    private UUID _areaId;

	@DatabaseField(columnName = FIELD_NAME_TYPE_ID, canBeNull = true)
    private UUID _typeId;

	/**
	 * Declared last even though its column-name constant sits between the category and customer
	 * constants; the field order has no bearing on the column mapping.
	 */
	@DatabaseField(columnName = FIELD_NAME_SKU_BRAND_ID, canBeNull = true)
	private UUID _skuBrandId;

	// getters - interface implementation
    public EntityState getState() {
        return state;
	}

    public UUID getSkuId() {
        return skuId;
    }

	@Override
    public int getMonth() {
		return month;
	}

    @Override
    public int getYear() {
		return year;
	}

    @Override
    public SfaDecimal getPcsPlan() {
		return pcsPlan;
	}

    @Override
    public SfaDecimal getPcsActual() {
		return pcsActual;
	}

    @Override
    public SfaDecimal getTurnoverPlan() {
		return turnoverPlan;
	}

    @Override
    public SfaDecimal getTurnoverActual() {
		return turnoverActual;
	}

    public UUID getSkuCategoryId() {
		return skuCategoryId;
	}

    public UUID getCustomerId() {
		return customerId;
	}

	// additional methods
	@JSON(include = true)
    public UUID getAreaId() {
		return _areaId;
	}

	@JSON(include = false)
	public OrgUnit getArea() {
		// Loads on every call with no caching, so repeated calls query the DAO each time.
		return getDao(OrgUnit.class).load(_areaId);
	}

	@JSON(include = true)
    public UUID getTypeId() {
		return _typeId;
	}

	@JSON(include = false)
	public SalesSkuType getType() {
		return getDao(SalesSkuType.class).load(_typeId);
	}
	
    public UUID getSkuBrandId() {
    	return _skuBrandId;
    }

	public SkuBrand getSkuBrand() {
		return getDao(SkuBrand.class).load(_skuBrandId);
    }

    @Override
    public void updateFromJson(JSONObject json) throws JSONException,
			SQLException, SfaException {

		// The id is set before the other keys are read. If a later read throws, for example
		// because "Month" is missing, the entity ends up with the new id but keeps all of its old
		// field values.
		setId(UUID.fromString(json.getString("Id")));

		// The arguments must follow updateProperties' parameter order exactly. The last five are
		// all UUIDs, so swapping two of them, for example AreaId and TypeId, still compiles and
		// silently stores each id in the wrong column.
		this.updateProperties(JsonUtility.GetEnum(json, "State", false,
				EntityState.class), JsonUtility.GetUUID(json, "SkuId", true),
				json.getInt("Month"), json.getInt("Year"),
				JsonUtility.GetSfaDecimal(json, "PcsPlan", false),
				JsonUtility.GetSfaDecimal(json, "PcsActual", false),
				JsonUtility.GetSfaDecimal(json, "TurnoverPlan", false),
				JsonUtility.GetSfaDecimal(json, "TurnoverActual", false),
				JsonUtility.GetUUID(json, "SkuCategoryId", true),
				JsonUtility.GetUUID(json, "CustomerId", true),
				JsonUtility.GetUUID(json, "AreaId", true),
				JsonUtility.GetUUID(json, "TypeId", true),
				JsonUtility.GetUUID(json, "SkuBrandId", true));
	}

	/**
	 * Plain assignment with no checks, so a null passed for a canBeNull = false column is held in
	 * the object as given.
	 */
	public void updateProperties(EntityState state, UUID skuId, int month,
			int year, SfaDecimal pcsPlan, SfaDecimal pcsActual,
			SfaDecimal turnoverPlan, SfaDecimal turnoverActual,
			UUID skuCategoryId, UUID customerId, UUID areaId, UUID typeId,
			UUID skuBrandId) {
		this.state = state;
		this.skuId = skuId;
		this.month = month;
		this.year = year;
		this.pcsPlan = pcsPlan;
		this.pcsActual = pcsActual;
		this.turnoverPlan = turnoverPlan;
		this.turnoverActual = turnoverActual;
		this.skuCategoryId = skuCategoryId;
		this.customerId = customerId;
		this._areaId = areaId;
		this._typeId = typeId;
		this._skuBrandId = skuBrandId;
	}

}
