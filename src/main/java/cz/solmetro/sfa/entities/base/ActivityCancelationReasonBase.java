/*
 * Stores one activity cancellation reason as an ORMLite row that can be uploaded, holding a code,
 * name, description and state, and exposes the name through INameProvider. Setters report the old
 * and new value to requestUpload before storing. updateFromJson sets the Id and then assigns the
 * other fields directly through updateProperties. The static exists check tells whether any active
 * reason is stored for a given tenant.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityCancelationReason;
import cz.solmetro.sfa.filters.ActivityCancelationReasonFilter;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ActivityCancelationReasonBase extends UploadableEntity
	implements Serializable, INameProvider
{
	private static final long serialVersionUID = 6508528544270021230L;

	public static final String TABLE_NAME = "tblActivityCancelationReason";
	public static final String FIELD_NAME_CODE = "code";
	public static final String FIELD_NAME_NAME = "name";
	public static final String FIELD_NAME_DESCRIPTION = "description";
	public static final String FIELD_NAME_STATE = "state";

	@DatabaseField(columnName = FIELD_NAME_CODE, canBeNull = false)
	private String _code;

	@DatabaseField(columnName = FIELD_NAME_NAME, canBeNull = false)
	private String _name;

	@DatabaseField(columnName = FIELD_NAME_DESCRIPTION, canBeNull = false)
	private String _description;

	@DatabaseField(columnName = FIELD_NAME_STATE, canBeNull = false, persisterClass = SfaEnumType.class)
	private EntityState _state;

	@JSON(include = true)
	public String getCode()
	{
		return _code;
	}

	public void setCode(String value)
	{
		// The previous value is passed to requestUpload before it is overwritten; the other
		// setters here keep the same order.
		requestUpload(_code, value);
		_code = value;
	}

	@Override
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

	@Override
	public void updateFromJson(JSONObject json)
			throws JSONException, SQLException, SfaException
	{
		// This false flag is used as the mandatory argument for both the Id lookup and the State
		// lookup.
		Boolean isMandatory = false;
		setId(JsonUtility.GetUUID(json, "Id", isMandatory));
		updateProperties(
			JsonUtility.GetString(json, "Code"),
			JsonUtility.GetString(json, "Name"),
			JsonUtility.GetString(json, "Description"),
			JsonUtility.GetEnum(json, "State", isMandatory, EntityState.class));
	}

	/**
	 * Updates all properties of activity cancelation reason without ID.
	 * 
	 * @param code
	 * @param name
	 * @param description
	 * @param state
	 */
	public void updateProperties(String code, String name, String description,
		EntityState state)
	{
		// Direct assignments with no requestUpload, so data loaded from JSON does not take the
		// setter path.
		_code = code;
		_name = name;
		_description = description;
		_state = state;
	}

	@Override
	public void finishUpload()
	{
		// Clears the change state after a finished upload.
		setNotChanged();
	}

	/**
	 * 
	 * @param tenant
	 * @return true if there is at least one active activity cancelation reason
	 * in database, false otherwise.
	 */
	public static boolean exists(ITenant tenant)
	{
		// Counts active reasons for the given tenant and returns true when the count is above
		// zero, so a count of 0 gives false and a count of 3 gives true.
		ActivityCancelationReasonFilter filter =
			new ActivityCancelationReasonFilter();
		filter.state = EntityState.Active;
		return SfaApp.getInstance().getDao(ActivityCancelationReason.class)
			.getCountOf(filter, tenant) > 0;
	}
}
