/*
 * Shared abstract base for code-table entities that each carry a code, name, description and
 * state. It declares no table itself; ORMLite maps these annotated columns into each concrete
 * subclass's table. updateFromJson reads the id and the four values, and updateProperties only
 * assigns fields, leaving persistence to the caller.
 */
package cz.solmetro.amber.entities;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.R;
import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.StringProperty;
import cz.solmetro.amber.utils.JsonUtility;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CodeTableBase extends SfaEntity implements INameProvider
{

	private static final long serialVersionUID = 1L;

	protected CodeTableBase()
	{
	}

	@DatabaseField(columnName = Fields.CODE, canBeNull = false)
	private String _code;

	public String getCode()
	{
		return _code;
	}

	@DatabaseField(columnName = Fields.NAME, canBeNull = false)
	private String _name;

	@Override
	public String getName()
	{
		return _name;
	}

	@DatabaseField(columnName = Fields.DESCRIPTION, canBeNull = false)
	private String _description;

	public String getDescription()
	{
		return _description;
	}

	@DatabaseField(columnName = Fields.STATE, canBeNull = false, persisterClass = SfaEnumType.class)
	private EntityState _state;

	public EntityState getState()
	{
		return _state;
	}

	/**
	 * Reads the plain "Name" and "Description" keys with the two-argument GetString, and reads
	 * "State" as an EntityState enum.
	 */
	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
	{

		this.setId(JsonUtility.GetUUID(json, "Id", false));
		updateProperties(
				JsonUtility.GetString(json, "Code"),
				JsonUtility.GetString(json, "Name"),
				JsonUtility.GetString(json, "Description"),
				JsonUtility.GetEnum(json, "State", false, EntityState.class));
	}

	public void updateProperties(String code, String name, String description, EntityState state)
	{
		_code = code;
		_name = name;
		_description = description;
		_state = state;
	}

	/**
	 * Describes each column for the properties layer by its label resource. Code and name also
	 * pass a second argument of 50 and 100, and state is displayed through
	 * DefaultContextNameFormatter.
	 */
	public static class Properties
	{
		public static final StringProperty CODE = new StringProperty(R.string.code, 50);
		public static final StringProperty NAME = new StringProperty(R.string.name, 100);
		public static final StringProperty DESCRIPTION = new StringProperty(R.string.description);
		public static final EntityObjectProperty<EntityState> STATE = new EntityObjectProperty<EntityState>(R.string.state, new DefaultContextNameFormatter());
	}

	/**
	 * Has no TABLE_NAME, because the table belongs to each concrete subclass.
	 */
	public static class Fields extends SfaEntity.Fields
	{
		public static final String CODE = "code";
		public static final String NAME = "name";
		public static final String DESCRIPTION = "description";
		public static final String STATE = "state";
	}
}
