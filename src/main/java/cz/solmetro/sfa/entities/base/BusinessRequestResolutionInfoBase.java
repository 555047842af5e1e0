/*
 * Maps a resolution info row with code, name, description, state and color to its table through
 * ORMLite and exchanges it with the server as JSON. The setters report each change by passing the
 * Properties key with the old and new values to requestUpload. updateFromJson fills every field
 * from a JSON object through updateProperties, which assigns without that call. getJsonData
 * returns a Json snapshot, and finishUpload calls setNotChanged. Unlike the other two base
 * classes, this one is concrete and holds no ids of other entities.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IJsonProvider;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.StringProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessRequestResolutionInfoBase extends UploadableEntity
		implements IJsonProvider, INameProvider {

	public static class Fields extends UploadableEntity.Fields {
		public static final String TABLE_NAME = "tblBusinessRequestResolutionInfo";
		public static final String CODE = "code";
		public static final String NAME = "name";
		public static final String DESCRIPTION = "description";
		public static final String STATE = "state";
		public static final String COLOR = "color";
	}

	/**
	 * Keys passed to requestUpload by the setters; labels come from string resources, and only
	 * STATE carries a formatter.
	 */
	public static class Properties {
		public static final StringProperty CODE = new StringProperty(R.string.code, 100);
		public static final StringProperty NAME = new StringProperty(R.string.name, 100);
		public static final StringProperty DESCRIPTION = new StringProperty(R.string.description);
		public static final EntityObjectProperty<EntityState> STATE = new EntityObjectProperty<EntityState>(
				R.string.state, new DefaultContextNameFormatter());
		public static final StringProperty COLOR = new StringProperty(R.string.color, 50);
	}

	/**
	 * Final copies of the five fields taken when getJsonData builds it, added to what the
	 * SfaEntity.Json constructor copies.
	 */
	public static class Json extends SfaEntity.Json {
		public final String code;
		public final String name;
		public final String description;
		public final EntityState state;
		public final String color;

		public Json(BusinessRequestResolutionInfoBase e) {
			super(e);
			this.code = e._code;
			this.name = e._name;
			this.description = e._description;
			this.state = e._state;
			this.color = e._color;
		}
	}
	private static final long serialVersionUID = -5702408415664122668L;

	@DatabaseField(columnName = Fields.CODE, canBeNull = false)
	private String _code;

	public String getCode() {
		return _code;
	}

	public void setCode(String value) {
		StringProperty key = Properties.CODE;
		String oldValue = _code;
		_code = value;
		requestUpload(key, oldValue, value);
	}

	@DatabaseField(columnName = Fields.NAME, canBeNull = false)
	private String _name;

	@Override
	public String getName() {
		return _name;
	}

	public void setName(String value) {
		StringProperty key = Properties.NAME;
		String oldValue = _name;
		_name = value;
		requestUpload(key, oldValue, value);
	}

	@DatabaseField(columnName = Fields.DESCRIPTION, canBeNull = false)
	private String _description;

	public String getDescription() {
		return _description;
	}

	public void setDescription(String value) {
		StringProperty key = Properties.DESCRIPTION;
		String oldValue = _description;
		_description = value;
		requestUpload(key, oldValue, value);
	}

	/**
	 * Persisted through SfaEnumType instead of the default enum handling.
	 */
	@DatabaseField(columnName = Fields.STATE, canBeNull = false, persisterClass = SfaEnumType.class)
	private EntityState _state;

	public EntityState getState() {
		return _state;
	}

	public void setState(EntityState value) {
		EntityObjectProperty<EntityState> key = Properties.STATE;
		EntityState oldValue = _state;
		_state = value;
		requestUpload(key, oldValue, value);
	}

	/**
	 * Declared non-null like every other column here, and filled from the Color key by
	 * updateFromJson.
	 */
	@DatabaseField(columnName = Fields.COLOR, canBeNull = false)
	private String _color;

	public String getColor() {
		return _color;
	}

	public void setColor(String value) {
		StringProperty key = Properties.COLOR;
		String oldValue = _color;
		_color = value;
		requestUpload(key, oldValue, value);
	}

	@SuppressWarnings("boxing")
	@Override
	public void updateFromJson(JSONObject o) throws JSONException, SQLException, SfaException {
		// The id is replaced before the other keys are read; since updateProperties runs only
		// after all its arguments are evaluated, a failing read changes the id and nothing else.
		setId(JsonUtility.GetUUID(o, "Id", false));
		updateProperties(JsonUtility.GetString(o, "Code"), JsonUtility.GetString(o, "Name"),
				JsonUtility.GetString(o, "Description"),
				JsonUtility.GetEnum(o, "State", false, EntityState.class),
				JsonUtility.GetString(o, "Color"));
	}

	/**
	 * Plain assignment of all five fields with no requestUpload call, so values loaded from JSON
	 * do not request an upload.
	 */
	@SuppressWarnings("boxing")
	public void updateProperties(String code, String name, String description, EntityState state,
			String color) {
		_code = code;
		_name = name;
		_description = description;
		_state = state;
		_color = color;
	}

	@Override
	public void finishUpload() {
		// Runs after an upload and only resets the change state through setNotChanged.
		setNotChanged();
	}

	@Override
	public Object getJsonData() {
		BusinessRequestResolutionInfoBase.Json json = new BusinessRequestResolutionInfoBase.Json(this);
		return json;
	}

}
