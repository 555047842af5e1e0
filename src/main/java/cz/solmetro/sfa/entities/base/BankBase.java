/*
 * Maps a bank record to the tblBank table through ORMLite, with four columns that may not be null.
 * Each setter hands the old and new value to the inherited requestUpload before storing the new
 * one. Loading from JSON goes through updateProperties instead, which writes the fields directly
 * and skips requestUpload. After an upload, finishUpload calls setNotChanged.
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

public abstract class BankBase extends UploadableEntity implements Serializable, INameProvider
{
    private static final long serialVersionUID = 1420343136439821556L;
	public static final String TABLE_NAME = "tblBank";
	public static final String FIELD_NAME_CODE = "code";
	public static final String FIELD_NAME_NAME = "name";
	public static final String FIELD_NAME_DESCRIPTION = "description";
	public static final String FIELD_NAME_STATE = "state";
    
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_CODE)
	private String _code;
    
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_NAME)
	private String _name;

  @DatabaseField(canBeNull = false, columnName = FIELD_NAME_DESCRIPTION)
	private String _description;
    
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_STATE, persisterClass = SfaEnumType.class)
    private EntityState _state;

    
    @JSON(include = true)
    public String getCode() { return _code; }
    public void setCode(String value) 
    { 
        // The old value is passed here, so this call must come before the field is overwritten.
        requestUpload(_code, value);
    	_code = value;
    }

    @Override
    @JSON(include = true)
    public String getName() { return _name; }
    public void setName(String value) 
    { 
        requestUpload(_name, value);
    	_name = value;
    }
    
    @JSON(include = true)
    public String getDescription() { return _description; }
    public void setDescription(String value) 
    { 
        requestUpload(_description, value);
    	_description = value;
    }
    
    @JSON(include = true)
    public EntityState getState() { return _state; }
    public void setState(EntityState value) 
    { 
        requestUpload(_state, value);
        _state = value; 
    }
    
    @Override
    public void updateFromJson(JSONObject jsonObject) throws JSONException, SQLException, SfaException
    {
      // getString throws JSONException if "Id" is absent, and UUID.fromString throws
      // IllegalArgumentException if the text is not a valid UUID; either way the id stays
      // unchanged and no properties are updated.
      this.setId(java.util.UUID.fromString(jsonObject.getString("Id")));
      // JSON keys are capitalised ("Code", "Name", and so on), unlike the lower-case column names.
      updateProperties(
        jsonObject.getString("Code"),
        jsonObject.getString("Name"),
        jsonObject.getString("Description"),
        JsonUtility.GetEnum(jsonObject, "State", false, EntityState.class));
    }

    public void updateProperties(
            String code,
            String name,
            String description,
            EntityState state
            )
    {
      // Assigning the fields directly rather than through the setters means requestUpload is not
      // called for values that came from JSON.
      _code = code;
      _name = name;
      _description = description;
      _state = state;
    }

    @Override
    public void finishUpload()
    {
        setNotChanged();    
    }
}
