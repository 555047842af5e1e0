/*
 * Maps a discount reason row in tblCustomerCompensationDiscountReason through ORMLite and exposes
 * it read-only. Values come only from server JSON: updateFromJson reads each key and passes the
 * values to updateProperties, which assigns the fields. The class has getters but no setters and
 * makes no requestUpload calls. CustomerCompensationDiscountBase loads these rows by id and uses
 * getName to build its own display name.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.StringProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SfaEntity rather than UploadableEntity, so it has no upload hooks. INameProvider is
 * satisfied by getName.
 */
public abstract class CustomerCompensationDiscountReasonBase extends SfaEntity implements INameProvider {

    private static final long serialVersionUID = -7536301723148742674L;

    /**
     * Inherits the UploadableEntity.Fields constants even though this entity itself extends
     * SfaEntity.
     */
    public static class Fields extends UploadableEntity.Fields {
        public static final String TABLE_NAME = "tblCustomerCompensationDiscountReason";
        public static final String CODE = "code";
        public static final String NAME = "name";
        public static final String DESCRIPTION = "description";
        public static final String STATE = "state";
        public static final String DEFAULT_DISCOUNT_PERCENT = "default_discount_percent";
        public static final String IS_ALLOWED_IN_MANUAL_DISCOUNT = "is_allowed_in_manual_discount";
        public static final String IS_DISCOUNT_PERCENT_EDITABLE = "is_discount_percent_editable";
    }

    /**
     * Descriptors exist only for code, name, description and state. The default percent and the
     * two flags have none.
     */
    public static class Properties {
        public static final StringProperty CODE = new StringProperty(R.string.code, 100);
        public static final StringProperty NAME = new StringProperty(R.string.name, 100);
        public static final StringProperty DESCRIPTION = new StringProperty(R.string.description, 500);
        public static final EntityObjectProperty<EntityState> STATE = new EntityObjectProperty<>(R.string.state, new DefaultContextNameFormatter());
    }

    @DatabaseField(canBeNull = false, columnName = Fields.CODE)
    private String _code;

    @DatabaseField(canBeNull = false, columnName = Fields.NAME)
    private String _name;

    @DatabaseField(canBeNull = false, columnName = Fields.DESCRIPTION)
    private String _description;

    @DatabaseField(canBeNull = false, columnName = Fields.STATE, persisterClass = SfaEnumType.class)
    private EntityState _state;

    /**
     * This is the only nullable column. A reason may arrive without a default percent, so callers
     * of getDefaultDiscountPercent must handle null.
     */
    @DatabaseField(canBeNull = true, columnName = Fields.DEFAULT_DISCOUNT_PERCENT, persisterClass = SfaDecimalType.class)
    private SfaDecimal _defaultDiscountPercent;

    /**
     * Required flags, filled from the IsAllowedInManualDiscount and IsDiscountPercentEditable
     * keys.
     */
    @DatabaseField(canBeNull = false, columnName = Fields.IS_ALLOWED_IN_MANUAL_DISCOUNT)
    private boolean _isAllowedInManualDiscount;

    @DatabaseField(canBeNull = false, columnName = Fields.IS_DISCOUNT_PERCENT_EDITABLE)
    private boolean _isDiscountPercentEditable;



    public String getCode() {
        return _code;
    }

    @Override
    public String getName() {
        return _name;
    }

    public String getDescription() {
        return _description;
    }

    public EntityState getState() {
        return _state;
    }

    public SfaDecimal getDefaultDiscountPercent() {
        return _defaultDiscountPercent;
    }

    public boolean getIsAllowedInManualDiscount() {
        return _isAllowedInManualDiscount;
    }
    public boolean getIsDiscountPercentEditable() {
        return _isDiscountPercentEditable;
    }

    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        setId(JsonUtility.GetUUID(json, "Id", false));

        String code = JsonUtility.GetString(json, "Code");
        String name = JsonUtility.GetString(json, "Name");
        String description = JsonUtility.GetString(json, "Description");
        EntityState state = JsonUtility.GetEnum(json, "State", false, EntityState.class);
        SfaDecimal defaultDiscountPercent = JsonUtility.GetSfaDecimal(json, "DefaultDiscountPercent", true);
        boolean isAllowedInManualDiscount = JsonUtility.GetBoolean(json, "IsAllowedInManualDiscount", false);
        boolean isDiscountPercentEditable = JsonUtility.GetBoolean(json, "IsDiscountPercentEditable", false);


        updateProperties(code, name, description, state, defaultDiscountPercent, isAllowedInManualDiscount, isDiscountPercentEditable);
    }

    /**
     * Overwrites all seven columns at once, nulls included, with no change tracking. Every value
     * must be supplied on each call.
     */
    public void updateProperties(String code, String name, String description, EntityState state, SfaDecimal defaultDiscountPercent, boolean isAllowedInManualDiscount, boolean isDiscountPercentEditable) {
        _code = code;
        _name = name;
        _description = description;
        _state = state;
        _defaultDiscountPercent = defaultDiscountPercent;
        _isAllowedInManualDiscount = isAllowedInManualDiscount;
        _isDiscountPercentEditable = isDiscountPercentEditable;
    }


}
