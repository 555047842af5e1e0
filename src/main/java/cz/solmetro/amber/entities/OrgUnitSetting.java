/*
 * Persisted org-unit setting: a setting type, a scope org unit, typed value columns (string,
 * decimal, GUID, datetime), a priority, a state and an optional owner. updateFromJson sets the id
 * from server JSON, passes the parsed values to updateProperties, then sets the owner fields,
 * which updateProperties leaves alone. getSettingType resolves the type through the DAO.
 */
package cz.solmetro.amber.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.utils.JsonUtility;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = OrgUnitSetting.Fields.TABLE_NAME)
public class OrgUnitSetting extends SfaEntity {
	public static class Fields extends SfaEntity.Fields{
		public static final String  TABLE_NAME = "tblOrgUnitSetting",
				SETTING_TYPE_ID="setting_type_id",
				VALUE_STRING="value_string",
				VALUE_DECIMAL="value_decimal",
				VALUE_GUID="value_guid",
				VALUE_DATETIME="value_datetime", 
				PRIORITY="priority", 
				STATE="state",
				OWNER_ID = "owner_id",
				OWNER_INSTANCE_TYPE = "owner_instance_type",
				ORG_UNIT_SCOPE_ID = "org_unit_scope_id";
					
	}
	
	private static final long serialVersionUID = -5819418088230096531L;

	@DatabaseField(canBeNull=false, columnName=Fields.SETTING_TYPE_ID, index=true)
	private UUID _settingTypeId;
	
	@DatabaseField(canBeNull=false, columnName=Fields.ORG_UNIT_SCOPE_ID)
	private UUID _orgUnitScopeId;
	
	@DatabaseField(canBeNull=true, columnName=Fields.VALUE_STRING)
	private String _valueString;

	@DatabaseField(canBeNull=true, columnName=Fields.VALUE_DECIMAL, persisterClass=SfaDecimalType.class)
	private SfaDecimal _valueDecimal;

	@DatabaseField(canBeNull=true, columnName=Fields.VALUE_GUID)
	private UUID _valueGuid;
	
	@DatabaseField(canBeNull=true, columnName=Fields.VALUE_DATETIME, persisterClass=SfaDateType.class)
	private SfaDate _valueDatetime;
	
	/**
	 * OrgUnitSettingByType keeps, for each owner, the setting with the smallest priority number.
	 */
	@DatabaseField(canBeNull=false, columnName=Fields.PRIORITY)
	private int _priority;
	
	@DatabaseField(canBeNull=false, columnName=Fields.STATE, persisterClass=SfaEnumType.class)
	private EntityState _state;
	
	/**
	 * Settings with a null owner are skipped entirely by OrgUnitSettingByType.
	 */
	@DatabaseField(canBeNull=true, columnName=Fields.OWNER_ID)
	private UUID ownerId;
	
	@DatabaseField(canBeNull=true, columnName=Fields.OWNER_INSTANCE_TYPE)
	private String ownerInstanceType;

	public OrgUnitSetting() {
		super();
	}

	public UUID getSettingTypeId() {
		return _settingTypeId;
	}

	/**
	 * Loads through the DAO on each call; the result is not kept on the entity.
	 */
	public OrgUnitSettingType getSettingType() {
		return getDao(OrgUnitSettingType.class).load(_settingTypeId);
	}

	public UUID getOrgUnitScopeId() {
		return _orgUnitScopeId;
	}

	public String getValueString() {
		return _valueString;
	}

	public SfaDecimal getValueDecimal() {
		return _valueDecimal;
	}

	public UUID getValueGuid() {
		return _valueGuid;
	}

	public SfaDate getValueDatetime() {
		return _valueDatetime;
	}

	public int getPriority() {
		return _priority;
	}

	public EntityState getState() {
		return _state;
	}

	public UUID getOwnerId() {
		return ownerId;
	}

	public String getOwnerInstanceType() {
		return ownerInstanceType;
	}
	
	
	@Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        setId(JsonUtility.GetUUID(json, "Id", false));

        // The third argument is true only for the decimal, GUID and datetime values, which are the
        // columns declared nullable; ValueString uses the two-argument overload.
        updateProperties(JsonUtility.GetUUID(json, "SettingTypeId", false), 
        		JsonUtility.GetUUID(json, "OrgUnitScopeId", false),
        		JsonUtility.GetString(json, "ValueString"), 
        		JsonUtility.GetSfaDecimal(json, "ValueDecimal", true),
        		JsonUtility.GetUUID(json, "ValueGuid", true), 
        		JsonUtility.GetSfaDate(json, "ValueDatetime", true), 
        		JsonUtility.GetInteger(json, "Priority", false),
        		JsonUtility.GetEnum(json, "State", false, EntityState.class));
        
        // Both owner fields depend on whether the "OwnerId" key is present. Without it, both are
        // reset to null even if "OwnerInstanceType" is present, so each update replaces any
        // earlier owner values.
        ownerId = json.has("OwnerId") ? JsonUtility.GetUUID(json, "OwnerId", true) : null;
        ownerInstanceType = json.has("OwnerId") ? JsonUtility.GetString(json, "OwnerInstanceType", true) : null;
    }

	/**
	 * Overwrites all eight fields, nulls included, and leaves the id and owner fields as they are,
	 * so those must be set by other means.
	 */
	public void updateProperties(UUID settingTypeId, 
			UUID orgUnitScopeId, 
			String valueString, 
			SfaDecimal valueDecimal, 
			UUID valueGuid, 
			SfaDate valueDatetime,
			int priority, EntityState state){
		this._settingTypeId = settingTypeId;
		this._orgUnitScopeId = orgUnitScopeId;
		this._valueString = valueString;
		this._valueDecimal = valueDecimal;
		this._valueGuid = valueGuid;
		this._valueDatetime = valueDatetime;
		this._priority = priority;
		this._state = state;
	}
}
