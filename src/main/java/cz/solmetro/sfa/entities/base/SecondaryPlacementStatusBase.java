/*
 * Maps a row of tblSecondaryPlacementStatus, a named and ordered status that carries a color
 * string, filled from JSON by updateFromJson. All four columns are non-null, and the annotations
 * reuse the column-name constants declared at the top. getDefault does not read this table; it
 * delegates to Setting, so which status counts as the default is decided there and not by any
 * column here.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.SecondaryPlacementStatus;
import cz.solmetro.sfa.entities.Setting;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SecondaryPlacementStatusBase extends SfaEntity implements INameProvider {
	public static final String TABLE_NAME = "tblSecondaryPlacementStatus";
	public static final String FIELD_NAME_STATE = "state";
	public static final String FIELD_NAME_NAME = "name";
	public static final String FIELD_NAME_COLOR = "color";
	public static final String FIELD_NAME_POSITION = "position";
	
	/**
	 * State is persisted through the SfaEnumType persister class rather than as a plain column
	 * type.
	 */
	@DatabaseField(canBeNull=false, columnName = FIELD_NAME_STATE, persisterClass = SfaEnumType.class)
	private EntityState _state;
	
	@DatabaseField(canBeNull=false, columnName = FIELD_NAME_NAME)
	private String _name;
	
	/**
	 * Declared non-null, and Color is read with the flag set to false, so a missing value
	 * fails when the record is read.
	 */
	@DatabaseField(canBeNull=false, columnName = FIELD_NAME_COLOR)
	private String _color;
	
	@DatabaseField(canBeNull=false, columnName = FIELD_NAME_POSITION)
	private int _position;

	private static final long serialVersionUID = 6113528337903828321L;
	
	public EntityState getState() {
		return _state;
	}

	public String getName() {
		return _name;
	}

	/**
	 * @return the color
	 */
	public String getColor() {
		return _color;
	}
	
	/**
	 * @return the position
	 */
	public int getPosition() {
		return _position;
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
		// The id is set before the columns. Color is the only string read through the overload
		// that takes a flag, while Name uses the overload without one.
		setId(JsonUtility.GetUUID(json,"Id",false));
		_name = JsonUtility.GetString(json, "Name");
		_state = JsonUtility.GetEnum(json, "State", false, EntityState.class);
		_color = JsonUtility.GetString(json, "Color", false);
		_position = JsonUtility.GetInteger(json, "Position", false);
	}
	
	/**
	 * Static, so no instance is needed. It returns whatever
	 * Setting.getDefaultSecondaryPlacementStatus returns, with no lookup or check of its own.
	 */
	public static SecondaryPlacementStatus getDefault(){
		return Setting.getDefaultSecondaryPlacementStatus();
	}
}
