/*
 * Stores a complaint type (code, name, description and state) as an ORMLite row, tracks local
 * edits for upload and refreshes itself from server JSON. Each setter assigns its field and then
 * passes the matching Properties descriptor, the old value and the new value to requestUpload.
 * updateFromJson and updateProperties write the fields directly and never call requestUpload.
 * getJsonData wraps the current values in a Json snapshot, and finishUpload calls setNotChanged
 * after an upload. A static query reports whether any Active type exists.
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
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CustomerComplaintType;
import cz.solmetro.sfa.filters.CustomerComplaintTypeFilter;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CustomerComplaintTypeBase extends UploadableEntity implements IJsonProvider, INameProvider {
	private static final long serialVersionUID = 8782624575491568293L;

	/**
	 * Inherits the column-name constants of UploadableEntity.Fields, so Fields.X reaches both the
	 * base columns and the four declared here.
	 */
	public static class Fields extends UploadableEntity.Fields {
		public static final String TABLE_NAME = "tblCustomerComplaintType";
		public static final String CODE = "code";
		public static final String NAME = "name";
		public static final String DESCRIPTION = "description";
		public static final String STATE = "state";
	}	
	
	/**
	 * Shared descriptors keyed by string resource; each setter hands its own descriptor to
	 * requestUpload along with the old and new value.
	 */
	public static class Properties {
		public static final StringProperty CODE = new StringProperty(R.string.code, 100);
		public static final StringProperty NAME = new StringProperty(R.string.name, 100);
		public static final StringProperty DESCRIPTION = new StringProperty(R.string.description);
		public static final EntityObjectProperty<EntityState> STATE = new EntityObjectProperty<EntityState>(R.string.state,new DefaultContextNameFormatter());
	}	
		
	/**
	 * Read-only snapshot built by getJsonData; super(entity) fills whatever SfaEntity.Json holds,
	 * and the four fields are copied straight from the entity's private fields at construction
	 * time.
	 */
	public static class Json extends SfaEntity.Json {
		public final String code;
		public final String name;
		public final String description;
		public final EntityState state;
			
		public Json(CustomerComplaintTypeBase entity) {
			super(entity);
			this.code = entity._code;
			this.name = entity._name;
			this.description = entity._description;
			this.state = entity._state;
		}		
	}
	
	/**
	 * All four columns are declared canBeNull = false, so ORMLite creates them NOT NULL and a null
	 * value makes the database write fail.
	 */
	@DatabaseField(columnName = Fields.CODE, canBeNull = false)
	private String _code;
	@DatabaseField(columnName = Fields.NAME, canBeNull = false)
	private String _name;
	@DatabaseField(columnName = Fields.DESCRIPTION, canBeNull = false)
	private String _description;
	/**
	 * The state enum is stored through the SfaEnumType persister rather than ORMLite's default
	 * enum mapping.
	 */
	@DatabaseField(columnName = Fields.STATE, canBeNull = false, persisterClass = SfaEnumType.class)
	private EntityState _state;
	
	public String getCode(){
		return _code;
	}
	
	/**
	 * The old value is captured before the assignment, so requestUpload receives both the previous
	 * and the new code.
	 */
	public void setCode(String code){
		StringProperty property = Properties.CODE;
		String oldValue = _code;
		_code = code;
		requestUpload(property,oldValue,code);
	}
	
	@Override
	public String getName(){
		return _name;
	}
	
	public void setName(String name){
		StringProperty property = Properties.NAME;
		String oldValue = _name;
		_name = name;
		requestUpload(property,oldValue,name);
	}
	
	public String getDescription(){
		return _description;
	}
	
	public void setDescription(String description){
		StringProperty property = Properties.DESCRIPTION;
		String oldValue = _description;
		_description = description;
		requestUpload(property,oldValue,description);
	}
	
	public EntityState getState(){
		return _state;
	}
	
	public void setState(EntityState state){
		EntityObjectProperty<EntityState> property = Properties.STATE;
		EntityState oldValue = _state;
		_state = state; 
		requestUpload(property,oldValue,state);
	}
	
	/**
	 * The server uses capitalised keys ("Id", "Code", "State") while the columns are lower case.
	 * The data goes through updateProperties, which bypasses the setters, so reading server data
	 * never calls requestUpload.
	 */
	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
		this.setId(JsonUtility.GetUUID(json, "Id", false));
		updateProperties(JsonUtility.GetString(json, "Code"), 
				JsonUtility.GetString(json, "Name"),
				JsonUtility.GetString(json, "Description"), 
				JsonUtility.GetEnum(json, "State",false,EntityState.class));
	}
	
	/**
	 * Assigns all four fields without calling requestUpload; updateFromJson uses it for server
	 * data.
	 */
	public void updateProperties(String code, String name, String description, EntityState state) {
		_code = code;
		_name = name;
		_description = description;
		_state = state;
	}
	
	@Override
	public void finishUpload() {
		setNotChanged();
	}

	@Override
	public Object getJsonData() {
		return new Json(this);
	}
	
	/**
	 * The filter asks for Active rows with limitRows 1, so the DAO returns at most one row. The
	 * result is true when that row exists: one active type gives a size of 1 and true, none gives
	 * 0 and false.
	 */
	public static boolean existAtLeastOneActiveType()
	{
		CustomerComplaintTypeFilter filter = new CustomerComplaintTypeFilter();
		filter.state = EntityState.Active;
		filter.limitRows = 1L;
		return SfaApp.getInstance().getDao(CustomerComplaintType.class).getByFilter(filter).size() > 0;
	}	
}
