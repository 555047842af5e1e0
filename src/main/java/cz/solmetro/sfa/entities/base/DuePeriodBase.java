/*
 * Maps a due period row of tblDuePeriod (code, name, description, number of days and state)
 * through ORMLite annotations, with every column non-null. Values only come in from the server:
 * updateFromJson reads the JSON through JsonUtility and hands the values to updateProperties. The
 * class has getters but no setters, so nothing here calls requestUpload. The @JSON-marked getters
 * choose what flexjson serializes.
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

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DuePeriodBase extends UploadableEntity implements Serializable, INameProvider {

	public static final String TABLE_NAME = "tblDuePeriod";
	
	public static final String FIELD_NAME_CODE = "code"; 
	public static final String FIELD_NAME_NAME = "name"; 
	public static final String FIELD_NAME_DESCRIPTION = "description";
	public static final String FIELD_NAME_NUMBER_OF_DAYS = "number_of_days"; 
	public static final String FIELD_NAME_STATE = "state";
	
	private static final long serialVersionUID = 4658522688681397395L;
	
	/**
	 * @return the state
	 */
	public @JSON(include=true) EntityState getState() {
		return state;
	}

	/**
	 * @return the code
	 */
	public @JSON(include=true) String getCode() {
		return code;
	}

	/**
	 * @return the name
	 */
	@Override
	public @JSON(include=true) String getName() {
		return name;
	}

	/**
	 * @return the description
	 */
	public @JSON(include=true) String getDescription() {
		return description;
	}
	
	/**
	 * @return the number of days
	 */
	public @JSON(include=true) Integer getNumberOfDays() {
		return _numberOfDays;
	}

	@DatabaseField(columnName = FIELD_NAME_STATE, persisterClass = SfaEnumType.class, canBeNull = false)
	private EntityState state;
	
	@DatabaseField(columnName = FIELD_NAME_CODE, canBeNull = false)
	private String code;
	
	@DatabaseField(columnName = FIELD_NAME_NAME, canBeNull = false)
	private String name;
	
	@DatabaseField(columnName = FIELD_NAME_DESCRIPTION, canBeNull = false)
	private String description;
	
	/**
	 * The number of days is an Integer in a non-null column, so a row cannot be stored while it is
	 * null.
	 */
	@DatabaseField(columnName = FIELD_NAME_NUMBER_OF_DAYS, canBeNull = false)
	private Integer _numberOfDays;
	
	@Override
	public void updateFromJson(JSONObject jsonObj) throws JSONException, SQLException, SfaException {
		
		// The id is read through JsonUtility.GetUUID rather than by parsing a string directly as
		// DistrictBase does.
		setId(JsonUtility.GetUUID(jsonObj, "Id", false));
		
		// The argument order must match updateProperties, where numberOfDays comes before state,
		// unlike the field declaration order.
		updateProperties(JsonUtility.GetString(jsonObj, "Code", false), 
				JsonUtility.GetString(jsonObj, "Name", false),
				JsonUtility.GetString(jsonObj, "Description", false),
				JsonUtility.GetInteger(jsonObj, "NumberOfDays", false),
				JsonUtility.GetEnum(jsonObj, "State", false, EntityState.class));
	}
	
	/**
	 * Writes the fields directly without calling requestUpload, so values loaded from the server
	 * are not passed on as changes.
	 */
	public void updateProperties(String code, String name, String description, Integer numberOfDays, EntityState state) {
		this.state = state;
		this.code = code;
		this.name = name;
		this.description = description;
		this._numberOfDays = numberOfDays;
	}

	/**
	 * After an upload, setNotChanged is called; with no setters here, updateProperties is the only
	 * way fields change.
	 */
	@Override
	public void finishUpload() {
		setNotChanged();
	}

}
