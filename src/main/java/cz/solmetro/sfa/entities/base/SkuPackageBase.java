/*
 * Persists one package variant of a SKU as an ORMLite row in tblSkuPackage, holding its EAN,
 * weights, dimensions, unit counts, state and the UUIDs of its SKU, unit and sub-unit. Each public
 * setter hands the old and new value to requestUpload before it overwrites the field.
 * updateFromJson parses an incoming JSON object and funnels every value through updateProperties,
 * which assigns the fields directly without requestUpload. Getters marked @JSON(include = true)
 * form the flexjson-serialized shape, while the getSku, getUnit and getSubUnit lookups are
 * excluded and resolve the stored UUIDs through getDao on every call. finishUpload ends the cycle
 * by calling setNotChanged.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.amber.utils.ToStringHelper;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuPackageUnit;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SkuPackageBase extends UploadableEntity implements Serializable {

    private static final long serialVersionUID = -5349276078700219453L;

    @JSON(include = true)
    public String getEAN() {
        return this._ean;
    }

    public void setEAN(String ean) {
        // The old value is read before the assignment on the next line; swapping the two lines
        // would give requestUpload the new value twice. Every setter in this class follows the
        // same order.
        requestUpload(this._ean, ean);
        this._ean = ean;
    }

    @JSON(include = true)
    public SfaDecimal getBruttoWeight() {
        return this._bruttoWeight;
    }

    public void setBruttoWeight(SfaDecimal bruttoWeight) {
        requestUpload(this._bruttoWeight, bruttoWeight);
        this._bruttoWeight = bruttoWeight;
    }

    @JSON(include = true)
    public SfaDecimal getNettoWeight() {
        return this._nettoWeight;
    }

    public void setNettoWeight(SfaDecimal nettoWeight) {
        requestUpload(this._nettoWeight, nettoWeight);
        this._nettoWeight = nettoWeight;
    }

    @JSON(include = true)
    public SfaDecimal getHeight() {
        return this._height;
    }

    public void setHeight(SfaDecimal height) {
        requestUpload(this._height, height);
        this._height = height;
    }

    @JSON(include = true)
    public SfaDecimal getWidth() {
        return this._width;
    }

    public void setWidth(SfaDecimal width) {
        requestUpload(this._width, width);
        this._width = width;
    }

    @JSON(include = true)
    public SfaDecimal getDepth() {
        return this._depth;
    }

    public void setDepth(SfaDecimal depth) {
        requestUpload(this._depth, depth);
        this._depth = depth;
    }

    @JSON(include = true)
    public SfaDecimal getBasicUnitCount() {
        return this._basicUnitCount;
    }

    public void setBasicUnitCount(SfaDecimal basicUnitCount) {
        requestUpload(this._basicUnitCount, basicUnitCount);
        this._basicUnitCount = basicUnitCount;
    }

    @JSON(include = true)
    public SfaDecimal getSubUnitCount() {
        return this._subUnitCount;
    }

    public void setSubUnitCount(SfaDecimal subUnitCount) {
        requestUpload(this._subUnitCount, subUnitCount);
        this._subUnitCount = subUnitCount;
    }

    @JSON(include = true)
    public EntityState getState() {
        return this._state;
    }

    public void setState(EntityState state) {
        requestUpload(this._state, state);
        this._state = state;
    }

    @JSON(include = true)
    public UUID getSkuUid() {
        return this._skuUid;
    }

    public void setSkuUid(UUID skuUid) {
        requestUpload(this._skuUid, skuUid);
        this._skuUid = skuUid;
    }

    /**
     * Excluded from flexjson output, so serializing a package never loads its Sku. Each call loads
     * it again by _skuUid, because nothing is cached here.
     */
    @JSON(include = false)
    public Sku getSku() {
        return this.getDao(Sku.class).load(this._skuUid);
    }

    @JSON(include = true)
    public UUID getUnitUid() {
        return this._unitUid;
    }

    public void setUnitUid(UUID unitUid) {
        requestUpload(this._unitUid, unitUid);
        this._unitUid = unitUid;
    }

    /**
     * Same on-demand DAO lookup as getSku, keyed by the required unit id.
     */
    @JSON(include = false)
    public SkuPackageUnit getUnit() {
        return this.getDao(SkuPackageUnit.class).load(this._unitUid);
    }

    @JSON(include = true)
    public UUID getSubUnitUid() {
        return this._subUnitUid;
    }

    public void setSubUnitUid(UUID subUnitUid) {
        requestUpload(this._subUnitUid, subUnitUid);
        this._subUnitUid = subUnitUid;
    }

    /**
     * The sub-unit id column is nullable, so this lookup may be asked to load a null UUID.
     */
    @JSON(include = false)
    public SkuPackageUnit getSubUnit() {
        return this.getDao(SkuPackageUnit.class).load(this._subUnitUid);
    }

    public static final String TABLE_NAME = "tblSkuPackage";
    public static final String FIELD_NAME_EAN = "ean";
    public static final String FIELD_NAME_SKU_UID = "sku_id";
    public static final String FIELD_NAME_BRUTTO_WEIGHT = "brutto_weight";
    public static final String FIELD_NAME_NETTO_WEIGHT = "netto_weight";
    public static final String FIELD_NAME_HEIGHT = "height";
    public static final String FIELD_NAME_WIDTH = "width";
    public static final String FIELD_NAME_DEPTH = "depth";
    public static final String FIELD_NAME_BASIC_UNIT_COUNT = "basic_unit_count";
    public static final String FIELD_NAME_SUB_UNIT_COUNT = "sub_unit_count";
    public static final String FIELD_NAME_STATE = "state";
    public static final String FIELD_NAME_UNIT_UID = "unit_id";
    public static final String FIELD_NAME_SUB_UNIT_UID = "sub_unit_id";

    /**
     * EAN, state, sku id and unit id are non-null columns, while the weights, dimensions, counts
     * and sub-unit id may be null. Decimal columns persist through SfaDecimalType, and state
     * persists through SfaEnumType.
     */
    @DatabaseField(columnName = FIELD_NAME_EAN, canBeNull = false)
    private String _ean;

    @DatabaseField(columnName = FIELD_NAME_BRUTTO_WEIGHT, canBeNull = true, persisterClass = SfaDecimalType.class)
    private SfaDecimal _bruttoWeight;

    @DatabaseField(columnName = FIELD_NAME_NETTO_WEIGHT, canBeNull = true, persisterClass = SfaDecimalType.class)
    private SfaDecimal _nettoWeight;

    @DatabaseField(columnName = FIELD_NAME_HEIGHT, canBeNull = true, persisterClass = SfaDecimalType.class)
    private SfaDecimal _height;

    @DatabaseField(columnName = FIELD_NAME_WIDTH, canBeNull = true, persisterClass = SfaDecimalType.class)
    private SfaDecimal _width;

    @DatabaseField(columnName = FIELD_NAME_DEPTH, canBeNull = true, persisterClass = SfaDecimalType.class)
    private SfaDecimal _depth;

    @DatabaseField(columnName = FIELD_NAME_BASIC_UNIT_COUNT, canBeNull = true, persisterClass = SfaDecimalType.class)
    private SfaDecimal _basicUnitCount;

    @DatabaseField(columnName = FIELD_NAME_SUB_UNIT_COUNT, canBeNull = true, persisterClass = SfaDecimalType.class)
    private SfaDecimal _subUnitCount;

    @DatabaseField(columnName = FIELD_NAME_STATE, canBeNull = false, persisterClass = SfaEnumType.class)
    private EntityState _state;

    @DatabaseField(columnName = FIELD_NAME_SKU_UID, canBeNull = false)
    private UUID _skuUid;

    @DatabaseField(columnName = FIELD_NAME_UNIT_UID, canBeNull = false)
    private UUID _unitUid;

    @DatabaseField(columnName = FIELD_NAME_SUB_UNIT_UID, canBeNull = true)
    private UUID _subUnitUid;

    @Override
    @SuppressWarnings("boxing")
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        // json.getString throws JSONException when "Id" is absent, and UUID.fromString throws
        // IllegalArgumentException for a malformed string. In either case the update stops before
        // setId or any other field changes.
        this.setId(UUID.fromString(json.getString("Id")));

        // isNull is true both for a missing key and for an explicit JSON null, so either case
        // yields a null UUID. For example, {"SubUnitId": null} and an object without SubUnitId
        // both leave subUnitUid null.
        final UUID skuUid = !json.isNull("SkuId") ? UUID.fromString(json.getString("SkuId")) : null;
        final UUID unitUid = !json.isNull("UnitId") ? UUID.fromString(json.getString("UnitId")) : null;
        final UUID subUnitUid = !json.isNull("SubUnitId") ? UUID.fromString(json.getString("SubUnitId")) : null;

        // EAN is read with getString, so unlike the optional ids a missing "EAN" key throws
        // JSONException. Every argument is evaluated before updateProperties runs, so a parse
        // failure leaves all fields except the id already set above unchanged.
        updateProperties(json.getString("EAN"),
                JsonUtility.GetSfaDecimal(json, "BruttoWeight", true),
                JsonUtility.GetSfaDecimal(json, "NettoWeight", true),
                JsonUtility.GetSfaDecimal(json, "Height", true),
                JsonUtility.GetSfaDecimal(json, "Width", true),
                JsonUtility.GetSfaDecimal(json, "Depth", true),
                JsonUtility.GetSfaDecimal(json, "BasicUnitCount", true),
                JsonUtility.GetSfaDecimal(json, "SubUnitCount", true),
                JsonUtility.GetEnum(json, "State", false, EntityState.class),
                skuUid,
                unitUid,
                subUnitUid);
    }

    /**
     * Assigns all twelve fields in one step without calling requestUpload. Only the individual
     * setters route changes through it.
     */
    public void updateProperties(String ean, SfaDecimal bruttoWeight, SfaDecimal nettoWeight, SfaDecimal height, SfaDecimal width, SfaDecimal depth, SfaDecimal basicUnitCount, SfaDecimal subUnitCount, EntityState state, UUID skuUid, UUID unitUid, UUID subUnitUid) {
        this._ean = ean;
        this._bruttoWeight = bruttoWeight;
        this._nettoWeight = nettoWeight;
        this._height = height;
        this._width = width;
        this._depth = depth;
        this._basicUnitCount = basicUnitCount;
        this._subUnitCount = subUnitCount;
        this._state = state;
        this._skuUid = skuUid;
        this._unitUid = unitUid;
        this._subUnitUid = subUnitUid;
    }

    @Override
    public void finishUpload() {
        this.setNotChanged();
    }

    @Override
    public String toString() {
        return new ToStringHelper(this).add("Id", getId()).toString();
    }

}
