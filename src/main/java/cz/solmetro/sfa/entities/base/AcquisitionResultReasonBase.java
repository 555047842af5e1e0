/*
 * Stores one acquisition result reason as an ORMLite row that can be uploaded, holding a code,
 * name and description plus two enums, state and reason type, both persisted through SfaEnumType.
 * Each setter hands the old and new value to requestUpload before it stores the new one.
 * updateFromJson and updateProperties assign the fields directly and skip that step. finishUpload
 * calls setNotChanged once an upload completes.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.AcquisitionResultReasonType;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AcquisitionResultReasonBase extends UploadableEntity
	implements Serializable
{
	private static final long serialVersionUID = 6508528544270021230L;

	public static final String TABLE_NAME = "tblAcquisitionResultReason";
	public static final String FIELD_NAME_CODE = "code";
	public static final String FIELD_NAME_NAME = "name";
	public static final String FIELD_NAME_DESCRIPTION = "description";
	public static final String FIELD_NAME_REASON_TYPE = "reason_type";
	public static final String FIELD_NAME_STATE = "state";

	@DatabaseField(columnName = FIELD_NAME_CODE, canBeNull = false)
	private String _code;

	@DatabaseField(columnName = FIELD_NAME_NAME, canBeNull = false)
	private String _name;

	@DatabaseField(columnName = FIELD_NAME_DESCRIPTION, canBeNull = false)
	private String _description;

	@DatabaseField(columnName = FIELD_NAME_STATE, canBeNull = false, persisterClass = SfaEnumType.class)
	private EntityState _state;

	@DatabaseField(columnName = FIELD_NAME_REASON_TYPE, canBeNull = false, persisterClass = SfaEnumType.class)
	private AcquisitionResultReasonType _reasonType;

	@JSON(include = true)
	public String getCode()
	{
		return _code;
	}

	public void setCode(String value)
	{
		// requestUpload runs before the assignment because it is the only point where the previous
		// value is still available to compare against; the same order holds in every setter below.
		requestUpload(_code, value);
		_code = value;
	}

	@JSON(include = true)
	public String getName()
	{
		return _name;
	}

	public void setName(String value)
	{
		requestUpload(_name, value);
		_name = value;
	}

	@JSON(include = true)
	public String getDescription()
	{
		return _description;
	}

	public void setDescription(String value)
	{
		requestUpload(_description, value);
		_description = value;
	}

	@JSON(include = true)
	public EntityState getState()
	{
		return _state;
	}

	public void setState(EntityState value)
	{
		requestUpload(_state, value);
		_state = value;
	}

	@JSON(include = true)
	public AcquisitionResultReasonType getReasonType()
	{
		return _reasonType;
	}

	public void setReasonType(AcquisitionResultReasonType value)
	{
		requestUpload(_reasonType, value);
		_reasonType = value;
	}

	@Override
	public void updateFromJson(JSONObject json)
			throws JSONException, SQLException, SfaException
	{
		// This false flag is passed as the mandatory argument for Id and for both enum lookups;
		// the string fields are read through GetString, which takes no such flag.
		Boolean mandatoryUploadData = false;
		setId(JsonUtility.GetUUID(json, "Id", mandatoryUploadData));
		// The JSON keys are read in the same order as the updateProperties parameters, with
		// ReasonType before State, so adding or reordering a parameter means changing both places.
		updateProperties(
			JsonUtility.GetString(json, "Code"),
			JsonUtility.GetString(json, "Name"),
			JsonUtility.GetString(json, "Description"),
			JsonUtility.GetEnum(json, "ReasonType", mandatoryUploadData, AcquisitionResultReasonType.class),
			JsonUtility.GetEnum(json, "State", mandatoryUploadData, EntityState.class));
	}

	/**
	 * Updates all properties of acquisition result reason without ID.
	 * 
	 * @param code
	 * @param name
	 * @param description
	 * @param reasonType
	 * @param state
	 */
	public void updateProperties(String code, String name, String description,
		AcquisitionResultReasonType reasonType, EntityState state)
	{
		// These are plain assignments with no requestUpload call, so values set here do not pass
		// through the setters' upload request path.
		_code = code;
		_name = name;
		_description = description;
		_reasonType = reasonType;
		_state = state;
	}

	@Override
	public void finishUpload()
	{
		// Once the upload has finished, the change state is reset.
		setNotChanged();
	}

}
