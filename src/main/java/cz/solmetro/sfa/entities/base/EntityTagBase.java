/*
 * Defines a persisted, uploadable tag record in tblEntityTag with name, color, state, tag type id
 * and description, all declared non-null. updateFromJson sets the id and then passes parsed values
 * to updateProperties, which assigns them directly. The name, color and state setters report old
 * and new values to requestUpload, and finishUpload delegates to setNotChanged.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.properties.StringProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EntityTagBase extends UploadableEntity implements Serializable, INameProvider
{
	private static final long serialVersionUID = 1171442164065521836L;

	
	/**
	 * Column names are plain constants here rather than a nested Fields class. Each one is the
	 * columnName of one field below.
	 */
	static public final String TABLE_NAME = "tblEntityTag";
	
	static public final String FIELD_NAME_NAME = "name";
    static public final String FIELD_NAME_COLOR = "color";
	static public final String FIELD_NAME_STATE = "state";
	static public final String FIELD_NAME_TAG_TYPE_ID = "tag_type_id";
	static public final String FIELD_NAME_DESCRIPTION = "description";

    /**
     * The setters here do not use these descriptors; they call the requestUpload overload that
     * takes only old and new values.
     */
    static public class Properties
    {
        public static final StringProperty NAME = new StringProperty(R.string.name, 100);
        public static final StringProperty COLOR = new StringProperty(R.string._none_, 50);
    }
	
	@DatabaseField(columnName=FIELD_NAME_NAME, canBeNull=false)
	private String _name;

	@DatabaseField(columnName=FIELD_NAME_COLOR, canBeNull=false)
	private String _color;

	@DatabaseField(columnName=FIELD_NAME_STATE, canBeNull=false, persisterClass = SfaEnumType.class)
	private EntityState _state;

    /**
     * Tag type id and description have no accessors in this class. They are assigned only through
     * updateProperties.
     */
    @DatabaseField(columnName=FIELD_NAME_TAG_TYPE_ID, canBeNull=false)
    private UUID _tagTypeId;

    @DatabaseField(columnName=FIELD_NAME_DESCRIPTION, canBeNull=false)
    private String _description;

    /**
     * flexjson's include=true marks these getters for output when the object is serialized with
     * flexjson.
     */
    @JSON(include=true)
	@Override
	public String getName()
	{
		return _name;
	}
	
	public void setName(String name)
	{
		requestUpload(_name, _name = name);
	}

    @JSON(include=true)
	public String getColor()
	{
		return _color;
	}
	
	public void setColor(String color)
	{
		requestUpload(_color, _color = color);
	}

    @JSON(include=true)
	public EntityState getState()
	{
		return _state;
	}
	
	public void setState(EntityState state)
	{
		requestUpload(_state, _state = state);
	}

	
	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
	{
		setId(JsonUtility.GetUUID(json,  "Id",  false));
		
		// Where a call takes the flag, it passes false, matching the non-null columns. The five
		// arguments must keep updateProperties' order, since name, color and description are all
		// Strings.
		updateProperties(
				JsonUtility.GetString(json, "Name"),
				JsonUtility.GetString(json, "Color"),
				JsonUtility.GetEnum(json, "State", false, EntityState.class),
                JsonUtility.GetUUID(json, "TagTypeId", false),
                JsonUtility.GetString(json, "Description", false)
		);
	}
	
	public void updateProperties(
            String name,
            String color,
            EntityState state,
            UUID tagTypeId,
            String description)
	{
		_name = name;
		_color = color;
		_state = state;
        _tagTypeId = tagTypeId;
        _description = description;
	}
	
	@Override
	public void finishUpload()
	{
		setNotChanged();
	}
}
