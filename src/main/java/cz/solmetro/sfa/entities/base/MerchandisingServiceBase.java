/*
 * Maps a merchandising service row of tblMerchandisingService through ORMLite and fills it from
 * server JSON. updateFromJson sets the id, then passes the Code, Name, Description, State and
 * Color values in order to updateProperties, which alone writes the five private fields. The
 * getters read them back, and getName(Context) returns the stored name for context-based naming.
 */
package cz.solmetro.sfa.entities.base;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.StringProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MerchandisingServiceBase extends SfaEntity implements
		IContextNameProvider {

	private static final long serialVersionUID = 6534700900966321620L;

	/**
	 * Column names used by the annotations below, added to the constants inherited from
	 * SfaEntity.Fields.
	 */
	public static class Fields extends SfaEntity.Fields {
		public static final String TABLE_NAME = "tblMerchandisingService";
		public static final String CODE = "code";
		public static final String NAME = "name";
		public static final String DESCRIPTION = "description";
		public static final String STATE = "state";
		public static final String COLOR = "color";
	}

	/**
	 * Display metadata: a string resource plus a number for each string value, and
	 * DefaultContextNameFormatter for STATE.
	 */
	public static class Properties {		
		public static final StringProperty CODE = new StringProperty(R.string.code, 100);
		public static final StringProperty NAME = new StringProperty(R.string.name, 100);
		public static final StringProperty DESCRIPTION = new StringProperty(R.string.description, 500);
		public static final EntityObjectProperty<EntityState> STATE = new EntityObjectProperty<EntityState>(R.string.state, new DefaultContextNameFormatter());
		public static final StringProperty COLOR = new StringProperty(R.string.color, 7);		
	}

	@DatabaseField(columnName = Fields.CODE, canBeNull = false)
	private String _code;

	public String getCode() {
		return _code;
	}

	@DatabaseField(columnName = Fields.NAME, canBeNull = false)
	private String _name;

	public String getName() {
		return _name;
	}

	@DatabaseField(columnName = Fields.DESCRIPTION, canBeNull = false)
	private String _description;

	public String getDescription() {
		return _description;
	}

	/**
	 * Persisted through SfaEnumType; updateFromJson reads it with GetEnum, passing false as the
	 * third argument, as it does for Id.
	 */
	@DatabaseField(columnName = Fields.STATE, canBeNull = false, persisterClass = SfaEnumType.class)
	private EntityState _state;

	public EntityState getState() {
		return _state;
	}

	@DatabaseField(columnName = Fields.COLOR, canBeNull = false)
	private String _color;

	public String getColor() {
		return _color;
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException,
			SQLException, SfaException {
		// All arguments are evaluated before updateProperties runs, so if any read throws, only
		// the id has changed.
		this.setId(JsonUtility.GetUUID(json, "Id", false));
		updateProperties(JsonUtility.GetString(json, "Code"),
				JsonUtility.GetString(json, "Name"),
				JsonUtility.GetString(json, "Description"),
				JsonUtility.GetEnum(json, "State", false, EntityState.class),
				JsonUtility.GetString(json, "Color"));
	}

	/**
	 * Overwrites all five values as given, nulls included; the id is not touched.
	 */
	public void updateProperties(String code, String name,
			String description, EntityState state, String color) {
		this._code = code;
		this._name = name;
		this._description = description;
		this._state = state;
		this._color = color;
	}

	@Override
	public String getName(Context context) {
		return getName();
	}

}
