/*
 * Abstract uploadable entity for a SKU type, stored in tblSkuType, with code, name, description,
 * state and an is-for-POS-issue flag. Six public UUID constants are parsed once when the class
 * loads. Public setters pass the old and the new value to requestUpload before assigning.
 * updateFromJson and updateProperties assign directly without that call. finishUpload calls
 * setNotChanged after an upload.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.JsonUtility;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SkuTypeBase extends UploadableEntity implements Serializable, INameProvider{
	private static final long serialVersionUID = -126075196758708338L;
	public static final String TABLE_NAME = "tblSkuType";

	/**
	 * Parsed by UUID.fromString during class initialisation; a malformed literal would throw there
	 * and make the class unusable.
	 */
	public final static UUID PosTypeUid = UUID.fromString("93b7e850-6534-4e39-a0ce-e8da723449b4");
	public final static UUID SaleTypeUid = UUID.fromString("b63ee642-e3b0-4669-9180-13643c4ac1ac");
	public final static UUID CompensationTypeUid = UUID.fromString("3ba52ede-6f74-4191-b5fb-6d15efb94479");
	public final static UUID CompetitionTypeUid = UUID.fromString("cff8f989-fb89-4066-bf34-3fd2b73bf0b6");
	public final static UUID PackingUid = UUID.fromString("c510ea7f-2eba-4fe0-b0e4-7b9b083a6899");
	public final static UUID PERMANENT_POS = UUID.fromString("4de95536-ad1c-449e-bd64-1a217c44bd9d");

	public static final String FIELD_NAME_CODE = "code";
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_CODE)
	private String _code;
	
	public static final String FIELD_NAME_NAME = "name";
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_NAME)
	private String _name;
	
	public static final String FIELD_NAME_DESCRIPTION = "description";
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_DESCRIPTION)
	private String _description;
	
	public static final String FIELD_NAME_STATE = "state";
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_STATE, persisterClass = SfaEnumType.class)
	private EntityState _state;
	
	public static final String FIELD_NAME_IS_FOR_POS_ISSUE = "is_for_pos_issue";
	/**
	 * Primitive boolean, so it reads as false until set.
	 */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_IS_FOR_POS_ISSUE)
	private boolean _isForPosIssue;
	
	@JSON(include = true)
	public String getCode() {
		return _code;
	}
	
	/**
	 * Same order as every setter here: requestUpload sees the current value before the field is
	 * replaced.
	 */
	public void setCode(String code) {
		this.requestUpload(_code, code);
		this._code = code;
	}
	
	@JSON(include = true)
	public String getName() {
		return _name;
	}
	
	public void setName(String name) {
		this.requestUpload(_name, name);
		this._name = name;
	}
	
	@JSON(include = true)
	public String getDescription() {
		return _description;
	}
	
	public void setDescription(String description) {
		this.requestUpload(_description, description);
		this._description = description;
	}
	
	@JSON(include = true)
	public EntityState getState() {
		return _state;
	}
	
	public void setState(EntityState state) {
		this.requestUpload(_state, state);
		this._state = state;
	}
	
	@JSON(include = true)
	public boolean getIsForPosIssue() {
		return _isForPosIssue;
	}
	
	public void setIsForPosIssue(boolean isForPosIssue) {
		// The flag follows the same order: the old boolean is reported before the new one is
		// stored.
		this.requestUpload(_isForPosIssue, isForPosIssue);
		this._isForPosIssue = isForPosIssue;
	}
	
	@Override
	public void updateFromJson(JSONObject serializedEntity) throws JSONException, SQLException, SfaException {
		this.setId(UUID.fromString(serializedEntity.getString("Id")));
		updateProperties(serializedEntity.getString("Code"), serializedEntity.getString("Name"), serializedEntity.getString("Description"),
				JsonUtility.GetEnum(serializedEntity, "State", false, EntityState.class),
				serializedEntity.getBoolean("IsForPosIssue"));
	}
	
	/**
	 * Assigns directly, so values loaded from JSON raise no requestUpload call.
	 */
	public void updateProperties(String code, String name, String description, EntityState state, boolean isForPosIssue) {
		_code = code;
		_name = name;
		_description = description;
		_state = state;
		_isForPosIssue = isForPosIssue;
	}
	
	@Override
	public void finishUpload() {
		setNotChanged();
	}
	
}
