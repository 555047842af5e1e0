/*
 * Abstract read-side entity for a SKU store type, stored in tblSkuStoreType and filled from server
 * JSON. Fields holds the table and column names. Properties holds display descriptors with
 * resource labels and a 100-character length for both names. The entity keeps an original and a
 * translated name, and getName, required by INameProvider, returns the translated one. There are
 * no setters; values change only through updateFromJson or updateProperties.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.StringProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.amber.utils.ToStringHelper;
import cz.solmetro.sfa.R;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SkuStoreTypeBase  extends SfaEntity implements INameProvider {
	
	private static final long serialVersionUID = -3597765211797331285L;
	
	public static class Fields extends SfaEntity.Fields {
		public static final String TABLE_NAME = "tblSkuStoreType";
		
		/* Name */
		public static final String NAME = "name";
		
		/* State */
		public static final String STATE = "state";
		
		/* NameTranslated */
		public static final String NAME_TRANSLATED = "name_translated";
		
	}
	
	/**
	 * NAME and NAME_TRANSLATED share the same R.string.name label and the same 100 length.
	 */
	public static class Properties {
		public static final StringProperty NAME = new StringProperty(R.string.name, 100);
		
		public static final EntityObjectProperty<EntityState> STATE = new EntityObjectProperty<EntityState>(R.string.state, new DefaultContextNameFormatter());
		
		public static final StringProperty NAME_TRANSLATED = new StringProperty(R.string.name, 100);
		
	}

	@DatabaseField(canBeNull = false, columnName = Fields.NAME)
	private String _name;
	
	/**
	 * Returns the translated name, not the _name column; getNameOriginal returns the stored
	 * original.
	 */
	@Override
	public String getName() { return _nameTranslated;}
	
	public String getNameOriginal() { return _name;}


	@DatabaseField(canBeNull = false, columnName = Fields.STATE, persisterClass = SfaEnumType.class)
	private EntityState _state;
	
	public EntityState getState() { return _state;}

	@DatabaseField(canBeNull = false, columnName = Fields.NAME_TRANSLATED)
	private String _nameTranslated;
	
	public String getNameTranslated() { return _nameTranslated;}

	@Override
	public void updateFromJson(JSONObject serializedEntity) throws JSONException, SQLException, SfaException {
		setId(JsonUtility.GetUUID(serializedEntity, "Id", false));
		
		updateProperties(
				JsonUtility.GetString(serializedEntity, "Name"), 
				JsonUtility.GetEnum(serializedEntity, "State", false, EntityState.class), 
				JsonUtility.GetString(serializedEntity, "NameTranslated"));
	}
	
	public void updateProperties(String name,EntityState state,String nameTranslated) {
		_name = name;
		_state = state;
		_nameTranslated = nameTranslated;
	}
	
	/**
	 * The text includes name, state and id; the translated name is not included.
	 */
	@Override
	public String toString() {
		return new ToStringHelper(this)
			.add("Name", _name)
			.add("State", _state)
			.add("Id", getId())
		.toString();
	}
}
