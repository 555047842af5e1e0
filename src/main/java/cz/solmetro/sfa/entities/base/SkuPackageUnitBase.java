/*
 * Stores a packaging unit as a row of tblSkuPackageUnit, holding its code, name, description,
 * state, optional default sub-unit and a decimal-amount flag. It supplies its name through
 * INameProvider. Setters pass the old and new values to requestUpload before assigning them,
 * updateFromJson reads a JSON object into updateProperties, and finishUpload calls setNotChanged.
 * getDefaultSubUnit follows the self-reference to another SkuPackageUnit through the DAO on each
 * call and is left out of flexjson output.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.SkuPackageUnit;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SkuPackageUnitBase extends UploadableEntity implements Serializable, INameProvider {

    private static final long serialVersionUID = 4638676655657545337L;

    @JSON(include = true)
    public String getCode() {
        return this._code;
    }

    public void setCode(String code) {
        requestUpload(this._code, code);
        this._code = code;
    }

    @Override
    @JSON(include = true)
    public String getName() {
        return this._name;
    }

    public void setName(String name) {
        requestUpload(this._name, name);
        this._name = name;
    }

    @JSON(include = true)
    public String getDescription() {
        return this._description;
    }

    public void setDescription(String description) {
        requestUpload(this._description, description);
        this._description = description;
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
    public UUID getDefaultSubUnitUid() {
        return this._defaultSubUnitUid;
    }

    public void setDefaultSubUnitUid(UUID defaultSubUnitUid) {
        requestUpload(this._defaultSubUnitUid, defaultSubUnitUid);
        this._defaultSubUnitUid = defaultSubUnitUid;
    }

    @JSON(include = false)
    public SkuPackageUnit getDefaultSubUnit() {
        return this.getDao(SkuPackageUnit.class).load(this._defaultSubUnitUid);
    }

    /**
     * No setter exists for this flag, so it changes only through updateProperties.
     */
    @JSON(include = true)
    public boolean getIsDecimalAmountAllowed() {
        return this._isDecimalAmountAllowed;
    }

    public static final String TABLE_NAME = "tblSkuPackageUnit";
    public static final String FIELD_NAME_CODE = "code";
    public static final String FIELD_NAME_NAME = "name";
    public static final String FIELD_NAME_DESCRIPTION = "description";
    public static final String FIELD_NAME_STATE = "state";
    public static final String FIELD_NAME_DEFAULT_SUB_UNIT_UID = "default_sub_unit_id";
    public static final String FIELD_NAME_IS_DECIMAL_AMOUNT_ALLOWED = "is_decimal_amount_allowed";

    /**
     * Code, name and description are non-null columns, and updateFromJson reads all three with
     * getString, which throws JSONException if a key is missing.
     */
    @DatabaseField(columnName = FIELD_NAME_CODE, canBeNull = false)
    private String _code;

    @DatabaseField(columnName = FIELD_NAME_NAME, canBeNull = false)
    private String _name;

    @DatabaseField(columnName = FIELD_NAME_DESCRIPTION, canBeNull = false)
    private String _description;

    @DatabaseField(columnName = FIELD_NAME_STATE, canBeNull = false, persisterClass = SfaEnumType.class)
    private EntityState _state;

    /**
     * Nullable column; when it is null, getDefaultSubUnit passes null to load.
     */
    @DatabaseField(columnName = FIELD_NAME_DEFAULT_SUB_UNIT_UID, canBeNull = true)
    private UUID _defaultSubUnitUid;

    /**
     * A primitive boolean, so the field never holds null and an instance that was never updated
     * reads false.
     */
    @DatabaseField(columnName = FIELD_NAME_IS_DECIMAL_AMOUNT_ALLOWED, canBeNull = false)
    private boolean _isDecimalAmountAllowed;

    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        this.setId(UUID.fromString(json.getString("Id")));

        // A missing key and an explicit JSON null both give null, which matches the nullable
        // column.
        final UUID defaultSubUnitUid = !json.isNull("DefaultSubUnitId") ? UUID.fromString(json.getString("DefaultSubUnitId")) : null;

        // Every value is parsed before updateProperties runs, so a parse failure leaves the
        // existing properties untouched, although the id set above has already changed.
        updateProperties(json.getString("Code"),
                json.getString("Name"),
                json.getString("Description"),
                JsonUtility.GetEnum(json, "State", false, EntityState.class),
                defaultSubUnitUid,
                JsonUtility.GetBoolean(json, "IsDecimalAmountAllowed", false));

    }

    /**
     * Assigns the fields directly without requestUpload; only the setters go through it.
     */
    public void updateProperties(String code, String name, String description, EntityState state, UUID defaultSubUnitUid, boolean isDecimalAmountAllowed) {
        this._code = code;
        this._name = name;
        this._description = description;
        this._state = state;
        this._defaultSubUnitUid = defaultSubUnitUid;
        this._isDecimalAmountAllowed = isDecimalAmountAllowed;
    }

    @Override
    public void finishUpload() {
        setNotChanged();
    }

}
