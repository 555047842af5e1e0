/*
 * Maps a row of tblInventoryDiscrepancyReason, holding code, name, description, state and colour,
 * and refreshes it from a JSON object with capitalised keys. updateFromJson reads the id through
 * JsonUtility.GetUUID, then passes the five parsed values to updateProperties, which assigns them
 * as given. The Fields and Properties classes hold the column names and the UI descriptors for the
 * same five values.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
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

public abstract class InventoryDiscrepancyReasonBase extends SfaEntity implements INameProvider  {
	private static final long serialVersionUID = 794629934420713390L;

	/**
	 * Column-name constants that Fields inherits from UploadableEntity.Fields can also be reached
	 * through this class.
	 */
	public static class Fields extends UploadableEntity.Fields  {
        public static final String TABLE_NAME = "tblInventoryDiscrepancyReason";

        public static final String CODE = "code";
        public static final String NAME = "name";
        public static final String DESCRIPTION = "description";
        public static final String STATE = "state";
        public static final String COLOR = "color";
    }
	/**
	 * Descriptors labelled by string resources. STATE shows the enum value through a
	 * DefaultContextNameFormatter, and the others are string properties, some built with an extra
	 * numeric argument.
	 */
	public static class Properties {
		public static final StringProperty CODE = new StringProperty(R.string.code, 100);
		public static final StringProperty NAME = new StringProperty(R.string.name, 100);
		public static final StringProperty DESCRIPTION = new StringProperty(R.string.description);
		public static final EntityObjectProperty<EntityState> STATE = new EntityObjectProperty<>(
				R.string.state,
				new DefaultContextNameFormatter());
		public static final StringProperty COLOR = new StringProperty(R.string.color, 7);
	}

    @DatabaseField(columnName = Fields.CODE, canBeNull = false)
    private String _code;

    @DatabaseField(columnName = Fields.NAME, canBeNull = false)
    private String _name;

    @DatabaseField(columnName = Fields.DESCRIPTION, canBeNull = false)
    private String _description;

    /**
     * Stored through SfaEnumType, like the state columns of the other entities here.
     */
    @DatabaseField(columnName = Fields.STATE, canBeNull = false, persisterClass = SfaEnumType.class)
    private EntityState _state;

    /**
     * Declared non-null like every column of this entity, so a null colour from JSON is only
     * rejected when the row is written.
     */
    @DatabaseField(columnName = Fields.COLOR, canBeNull = false)
    private String _color;

    public String getCode() {
    	return _code;
    }

    @Override
	public String getName() {
    	return _name;
    }

    public String getDescription() {
    	return _description;
    }

    public EntityState getState() {
    	return _state;
    }

    public String getColor() {
    	return _color;
    }

    @Override
    public void updateFromJson(JSONObject jsonEntity) throws JSONException, SQLException, SfaException {
        // The id is read and set before any property, so a parse failure on a later key can leave
        // the new id in place with the old property values.
        setId(JsonUtility.GetUUID(jsonEntity, "Id", false));
        // Arguments are evaluated in order before updateProperties runs, so an exception from any
        // JsonUtility read means none of the five fields is assigned.
        updateProperties(
        		JsonUtility.GetString(jsonEntity, "Code"),
        		JsonUtility.GetString(jsonEntity, "Name"),
        		JsonUtility.GetString(jsonEntity, "Description"),
        		JsonUtility.GetEnum(jsonEntity, "State", false, EntityState.class),
                JsonUtility.GetString(jsonEntity, "Color"));
    }

    /**
     * Assigns the five values without checks; callers other than updateFromJson must supply
     * non-null values to satisfy the column declarations.
     */
    public void updateProperties(
    		String code,
    		String name,
    		String description,
    		EntityState state,
    		String color) {
    	this._code = code;
    	this._name = name;
    	this._description = description;
    	this._state = state;
    	this._color = color;
	}
}
