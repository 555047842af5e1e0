/*
 * Persisted definition of an org-unit setting kind: name, description, state, module name, public
 * flag and value type. Fields maps the column names and Properties holds shared descriptors.
 * updateFromJson sets the id from server JSON, then passes the parsed values to updateProperties,
 * which overwrites all six fields.
 */
package cz.solmetro.amber.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.R;
import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.properties.BooleanProperty;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.StringProperty;
import cz.solmetro.amber.utils.JsonUtility;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = OrgUnitSettingType.Fields.TABLE_NAME)
public class OrgUnitSettingType extends SfaEntity {
	public static class Fields extends UploadableEntity.Fields {
        public static final String
        		TABLE_NAME = "tblOrgUnitSettingType",
        		NAME_ID = "name_id",
        		DESCRIPTION_ID = "description_id",
        		STATE = "state",
        		MODULE_NAME = "module_name",
        		IS_PUBLIC = "is_public", TYPE = "type";
    }
	
	/**
	 * Shared property descriptors, each created once with a string resource id. The two
	 * enum-valued ones format values through DefaultContextNameFormatter.
	 */
	public static class Properties{
		public static final StringProperty NAME = new StringProperty(
				R.string.name, 50);
		
		public static final StringProperty DESCRIPTION = new StringProperty(
				R.string.description);
		
		public static final EntityObjectProperty<EntityState> STATE = new EntityObjectProperty<EntityState>(
				R.string.state, new DefaultContextNameFormatter());

		public static final StringProperty MODULE_NAME = new StringProperty(
		R.string.module_name, 50);

		public static final BooleanProperty IS_PUBLIC = new BooleanProperty(
				R.string.is_public);
		
		public static final EntityObjectProperty<SettingType> TYPE = new EntityObjectProperty<SettingType>(
				R.string.type, new DefaultContextNameFormatter());

	}
	
	private static final long serialVersionUID = -813943064736232586L;

	@DatabaseField(canBeNull=false, columnName=Fields.NAME_ID)
	private String _name;
	
	@DatabaseField(canBeNull=true, columnName=Fields.DESCRIPTION_ID)
	private String _description;
	
	@DatabaseField(canBeNull=false, columnName=Fields.STATE, persisterClass=SfaEnumType.class)
	private EntityState _state;

	@DatabaseField(canBeNull=false, columnName=Fields.MODULE_NAME)
	private String _moduleName;

	@DatabaseField(canBeNull=false, columnName=Fields.IS_PUBLIC)
	private boolean _isPublic;

	@DatabaseField(canBeNull=false, columnName = Fields.TYPE, persisterClass=SfaEnumType.class)
	private SettingType _type;
	
	public OrgUnitSettingType() {
		super();
	}
	
	public String getName() {
		return _name;
	}
	
	public String getDescription() {
		return _description;
	}
	
	public EntityState getState() {
		return _state;
	}

	public String getModuleName() {
		return _moduleName;
	}

	public boolean getIsPublic() {
		return _isPublic;
	}
	
	public SettingType getType() {
		return _type;
	}
	
	@Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        setId(JsonUtility.GetUUID(json, "Id", false));
        // Only Description is parsed with the third argument true, matching the one nullable
        // column among these; ModuleName uses the two-argument overload.
        updateProperties(JsonUtility.GetString(json, "Name", false),
        		JsonUtility.GetString(json, "Description",true),
        		JsonUtility.GetEnum(json, "State", false, EntityState.class),
        		JsonUtility.GetString(json, "ModuleName"),
        		JsonUtility.GetBoolean(json, "IsPublic", false),
        		JsonUtility.GetEnum(json, "Type", false, SettingType.class)
        		);
    }

	/**
	 * The first three parameters share their names with the fields, so the this. prefix is what
	 * makes those assignments reach the fields. Without it, each parameter would be assigned to
	 * itself and the entity left unchanged. _type needs no prefix because its parameter is named
	 * type.
	 */
	public void updateProperties(String _name, String _description,
			EntityState _state, String moduleName, boolean isPublic, SettingType type) {
		this._name = _name;
		this._description = _description;
		this._state = _state;
		this._moduleName = moduleName;
		this._isPublic = isPublic;
		_type = type;
	}
	
	
}
