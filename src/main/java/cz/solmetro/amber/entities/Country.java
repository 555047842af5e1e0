/*
 * Maps one country row in the ORMLite table named by Fields: name, description, state, code and
 * position, all non-null columns. updateFromJson fills the entity from a server JSON object in a
 * fixed order. It sets the id first, then name, description, state and code through
 * updateProperties, and position last, since updateProperties does not take it. Fields holds the
 * column names the annotations use and extends the base entity's names.
 */
package cz.solmetro.amber.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.utils.JsonUtility;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = Country.Fields.TABLE_NAME)
public class Country extends SfaEntity implements INameProvider {

	private static final long serialVersionUID = 1L;
	
	@DatabaseField(columnName = Fields.NAME, canBeNull = false)
	private String name;
	
	@DatabaseField(columnName = Fields.DESCRIPTION, canBeNull = false)
	private String description;
	
	@DatabaseField(columnName = Fields.STATE, canBeNull = false, persisterClass = SfaEnumType.class)
	private EntityState state;
	
	@DatabaseField(columnName = Fields.CODE, canBeNull = false)
	private String code;
	
	@DatabaseField(columnName = Fields.POSITION, canBeNull = false)
	private int position;

	@Override
	public String getName() {
		return name;
	}
	
	public String getDescription() {
		return description;
	}
	
	public EntityState getState() {
		return state;
	}

	public String getCode() {
		return code;
	}

	public int getPosition() {
		return position;
	}

	@Override
	public void updateFromJson(JSONObject jsonData) throws JSONException, SQLException, SfaException {
		// A missing or malformed Id throws here before any property changes, so a failed update
		// leaves the entity untouched.
		setId(UUID.fromString(jsonData.getString("Id")));
		updateProperties(
			jsonData.getString("NameTranslated"),
			jsonData.getString("Description"),
			JsonUtility.GetEnum(jsonData,"State",false,EntityState.class),
			jsonData.getString("Code")
		);
		// Position is set apart from updateProperties, which has no position parameter, so calling
		// updateProperties alone keeps the old position.
		this.position = JsonUtility.GetInteger(jsonData, "Position", false);		
	}

	public void updateProperties(String name, String description, EntityState state, String code) {
		this.name = name;
		this.description = description;
		this.state = state;
		this.code = code;
	}

	public static class Fields extends SfaEntity.Fields {
		public static final String TABLE_NAME = "tblCountry";
		
		public static final String NAME = "name";
		public static final String DESCRIPTION = "description";
		public static final String STATE = "state";
		public static final String CODE = "code";
		public static final String POSITION = "position";
	}
	
}
