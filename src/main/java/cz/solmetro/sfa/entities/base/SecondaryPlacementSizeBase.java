/*
 * Maps a row of tblSecondaryPlacementSize, a named and ordered entity with a state and an optional
 * decimal score, filled from JSON by updateFromJson. The column names are constants on the class
 * itself and are reused by the ORMLite annotations, so a rename only needs the constant changed.
 * State, name and position are non-null columns, and score is the only nullable one.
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
import cz.solmetro.amber.utils.JsonUtility;

import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SecondaryPlacementSizeBase extends SfaEntity implements INameProvider, Serializable {
	private static final long serialVersionUID = -198661177892508819L;
	public static final String TABLE_NAME = "tblSecondaryPlacementSize";
	
	public static final String FIELD_NAME_STATE = "state";
	public static final String FIELD_NAME_NAME = "name";
	public static final String FIELD_NAME_POSITION = "position";
	public static final String FIELD_NAME_SCORE = "score";
	
	@DatabaseField(canBeNull=false, columnName=FIELD_NAME_STATE, persisterClass = SfaEnumType.class)
	private EntityState state ;
	
	@DatabaseField(canBeNull=false, columnName = FIELD_NAME_NAME)
	private String name;
	
	@DatabaseField(canBeNull=false, columnName = FIELD_NAME_POSITION)
	private int position;
	
	/**
	 * Score is stored through SfaDecimalType. It is read with the flag set to true, which is the
	 * opposite of the flag passed for the non-null state and position columns.
	 */
	@DatabaseField(canBeNull=true, columnName = FIELD_NAME_SCORE, persisterClass = SfaDecimalType.class)
	private SfaDecimal score;
	
	public EntityState getState() {
		return state;
	}
	
	/**
	 * Only state and name have setters; position and score change only through updateFromJson.
	 */
	public void setState(EntityState val) {
		state = val;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String val){
		name = val;
	}

	/**
	 * @return the position
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * @return the score
	 */
	public SfaDecimal getScore() {
		return score;
	}
	
	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
		// The id is assigned before any column, and every field is overwritten on each call, so a
		// reused instance keeps no earlier values.
		setId(JsonUtility.GetUUID(json,"Id",false));
		name = JsonUtility.GetString(json, "Name");
		state = JsonUtility.GetEnum(json, "State", false, EntityState.class) ;
		position = JsonUtility.GetInteger(json, "Position", false);
		score = JsonUtility.GetSfaDecimal(json, "Score", true);
	}
}
