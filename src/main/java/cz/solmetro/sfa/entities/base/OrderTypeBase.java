/*
 * Maps an order type row of tblOrderType through ORMLite and fills it from server JSON.
 * updateFromJson parses the id, reads the name directly with org.json and the other eight values
 * through JsonUtility, then passes them in order to updateProperties, which assigns every stored
 * field. The getters return the stored values, and getDefaultInfoType resolves the nullable
 * info-type reference with a DAO load on each call. Column names are constants on the class itself
 * rather than in a nested Fields class.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.OrderInfoType;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Definition of the order type.
 */
public abstract class OrderTypeBase extends SfaEntity implements INameProvider, Serializable {

    /**
     * Serial Version UID.
     */
    private static final long serialVersionUID = 8630171769258657231L;

    /**
     * SFA table name.
     */
    public static final String TABLE_NAME = "tblOrderType";
    
    /**
     * SFA {@link #_name} field name.
     */
    public static final String FIELD_NAME_NAME = "name";
    
    /**
     * SFA {@link #_state} field name.
     */
    public static final String FIELD_NAME_STATE = "state";
    
    /**
     * SFA {@link #_position} field name.
     */
    public static final String FIELD_NAME_POSITION = "position";
    
    /**
     * SFA {@link #_isInfoTypeEditableOnClient} field name.
     */
    public static final String FIELD_NAME_IS_INFO_TYPE_EDITABLE_ON_CLIENT = "is_info_type_editable_on_client";
    
    /**
     * SFA {@link #_defaultInfoTypeId} field name.
     */
    public static final String FIELD_NAME_DEFAULT_INFO_TYPE_ID = "default_info_type_id";
    
    /**
     * SFA {@link #_defaultValueForCustomerThisOrderTypeAllowed} field name.
     */
    public static final String FIELD_NAME_DEFAULT_VALUE_FOR_CUSTOMER_THIS_ORDER_TYPE_ALLOWED = "default_value_for_customer_this_order_type_allowed";
    
    /**
     * SFA {@link #_editingOnClientOfCustomerThisOrderTypeAllowed} field name.
     */
    public static final String FIELD_NAME_EDITING_ON_CLIENT_OF_CUSTOMER_THIS_ORDER_TYPE_ALLOWED = "editing_on_client_of_customer_this_order_type_allowed";
    
    /**
     * SFA {@link #_isCustomerActionAllowed} field name.
     */
    public static final String FIELD_NAME_IS_CUSTOMER_ACTION_ALLOWED = "is_customer_action_allowed";
    
    /**
     * SFA {@link #_isDistributorActionAllowed} field name.
     */
    public static final String FIELD_NAME_IS_DISTRIBUTOR_ACTION_ALLOWED = "is_distributor_action_allowed";

	/**
	 * Fixed order-type identifiers kept as constants, parsed from their text form once when the
	 * class initializes.
	 */
	public static final UUID TransferTypeUid = UUID.fromString("C026FB3C-76AA-4FB9-88CB-0D9513249162");
	public static final UUID DirectTypeUid = UUID.fromString("A44D2055-8872-4DF1-8E48-65997C5C67DD");

    /**
     * The name.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_NAME)
    public String _name;

    /**
     * Meets INameProvider by returning the stored name as is. _name is public, so it can also be
     * assigned directly, bypassing updateProperties.
     */
    @Override
    public String getName() {
        return _name;
    }

    /**
     * The state.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_STATE, persisterClass = SfaEnumType.class)
    public EntityState _state;

    /**
     * _state is public like _name, so this returns whatever was assigned last, whether by
     * updateProperties or directly.
     */
    public EntityState getState() {
        return _state;
    }

    /**
     * Position to order.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_POSITION)
    private int _position;

    /**
     * The field is a primitive int, so an instance that has not been filled yet reports 0.
     */
    public int getPosition() {
        return _position;
    }

    /**
     * Default info type. Value referencing to {@link OrderInfoType#getId}.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_DEFAULT_INFO_TYPE_ID)
    private java.util.UUID _defaultInfoTypeId;

    /**
     * Null when there is no default info type; this is the only nullable column here.
     * updateFromJson reads it with true as the third argument, and every other JsonUtility read
     * with false.
     */
    public java.util.UUID getDefaultInfoTypeId() {
        return _defaultInfoTypeId;
    }

    /**
     * Loads the referenced OrderInfoType from its DAO on every call, with no caching. What a null
     * id yields is decided by that DAO's load.
     */
    public OrderInfoType getDefaultInfoType() {
        return getDao(OrderInfoType.class).load(_defaultInfoTypeId);
    }

    /**
     * Determines, if the info type can be edited on the client.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_IS_INFO_TYPE_EDITABLE_ON_CLIENT)
    private boolean _isInfoTypeEditableOnClient;

    public boolean getIsInfoTypeEditableOnClient() {
        return _isInfoTypeEditableOnClient;
    }

    /**
     * Default value of whether this order type is allowed for a customer.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_DEFAULT_VALUE_FOR_CUSTOMER_THIS_ORDER_TYPE_ALLOWED)
    private boolean _defaultValueForCustomerThisOrderTypeAllowed;

    public boolean getDefaultValueForCustomerThisOrderTypeAllowed() {
        return _defaultValueForCustomerThisOrderTypeAllowed;
    }

    /**
     * Determines, if allowing this order type for a customer can be edited on
     * the client.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_EDITING_ON_CLIENT_OF_CUSTOMER_THIS_ORDER_TYPE_ALLOWED)
    private boolean _editingOnClientOfCustomerThisOrderTypeAllowed;

    public boolean getEditingOnClientOfCustomerThisOrderTypeAllowed() {
        return _editingOnClientOfCustomerThisOrderTypeAllowed;
    }

    /**
     * Determines if this order type can be used in customer action.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_IS_CUSTOMER_ACTION_ALLOWED)
    private boolean _isCustomerActionAllowed;

    public boolean isCustomerActionAllowed() {
        return _isCustomerActionAllowed;
    }

    /**
     * Determines if this order type can be used in distributor action.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_IS_DISTRIBUTOR_ACTION_ALLOWED)
    private boolean _isDistributorActionAllowed;

    public boolean isDistributorActionAllowed() {
        return _isDistributorActionAllowed;
    }

    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        // Unlike the other base entities, the id is read straight from org.json. getString throws
        // JSONException when Id is missing, and UUID.fromString throws IllegalArgumentException
        // for text that is not a UUID.
        this.setId(UUID.fromString(json.getString("Id")));
        // Name is also read with json.getString, so a missing Name key raises JSONException before
        // any field changes. The remaining arguments follow updateProperties' parameter order,
        // which the compiler cannot check among the five booleans.
        updateProperties(json.getString("Name"),
                JsonUtility.GetEnum(json, "State", false, EntityState.class),
                JsonUtility.GetInteger(json, "Position", false),
                JsonUtility.GetUUID(json, "DefaultInfoTypeId", true),
                JsonUtility.GetBoolean(json, "IsInfoTypeEditableOnClient", false),
                JsonUtility.GetBoolean(json, "DefaultValueForCustomerThisOrderTypeAllowed", false),
                JsonUtility.GetBoolean(json, "EditingOnClientOfCustomerThisOrderTypeAllowed", false),
                JsonUtility.GetBoolean(json, "IsCustomerActionAllowed", false),
                JsonUtility.GetBoolean(json, "IsDistributorActionAllowed", false)
                );
    }

    /**
     * Assigns all nine stored values as given and leaves the id alone. Because position and the
     * five flags are primitives, none of them can be set to null here.
     */
    public void updateProperties(String name, EntityState state, int position, UUID defaultInfoTypeId, boolean isInfoTypeEditableOnClient, boolean defaultValueForCustomerThisOrderTypeAllowed, boolean editingOnClientOfCustomerThisOrderTypeAllowed, boolean isCustomerActionAllowed, boolean isDistributorActionAllowed) {
        this._name = name;
        this._state = state;
        this._position = position;
        this._defaultInfoTypeId = defaultInfoTypeId;
        this._isInfoTypeEditableOnClient = isInfoTypeEditableOnClient;
        this._defaultValueForCustomerThisOrderTypeAllowed = defaultValueForCustomerThisOrderTypeAllowed;
        this._editingOnClientOfCustomerThisOrderTypeAllowed = editingOnClientOfCustomerThisOrderTypeAllowed;
        this._isCustomerActionAllowed = isCustomerActionAllowed;
        this._isDistributorActionAllowed = isDistributorActionAllowed;
    }
}
