/*
 * Maps a row of tblInefficiencyReason, holding state, code, name and description, through ORMLite
 * column annotations, and refreshes it from a JSON object with capitalised keys such as "Id" and
 * "Code". updateFromJson parses the id and the four values and passes them to updateProperties,
 * which is also the direct way to set them. The static exists method counts active rows through
 * the application DAO.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.InefficiencyReason;
import cz.solmetro.sfa.filters.InefficiencyReasonFilter;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class InefficiencyReasonBase extends SfaEntity implements INameProvider {
	private static final long serialVersionUID = -5532593419312913943L;

	public static final String TABLE_NAME = "tblInefficiencyReason";

	public static final String FIELD_NAME_STATE = "state";
	public static final String FIELD_NAME_CODE = "code";
	public static final String FIELD_NAME_NAME = "name";
	public static final String FIELD_NAME_DESCRIPTION = "description";
	
	/**
	 * State is stored through the SfaEnumType persister and is declared non-null, like the other
	 * three columns, so a null set here can only fail later when the row is written.
	 */
	@DatabaseField(columnName = FIELD_NAME_STATE, persisterClass = SfaEnumType.class, canBeNull = false)
	private EntityState state;
	
	@DatabaseField(columnName = FIELD_NAME_CODE, canBeNull = false)
	private String code;
	
	@DatabaseField(columnName = FIELD_NAME_NAME, canBeNull = false)
	private String name;
	
	@DatabaseField(columnName = FIELD_NAME_DESCRIPTION, canBeNull = false)
	private String description;
	
	public EntityState getState() {
		return this.state;
	}

	public String getCode() {
		return this.code;
	}
	
	@Override
	public String getName() {
		return this.name;
	}
	
	public String getDescription() {
		return this.description;
	}
	
    @Override
    public void updateFromJson(JSONObject jsonEntity) throws JSONException, SQLException, SfaException {
    	// The id is set before the other fields. UUID.fromString throws IllegalArgumentException
    	// on a malformed value, and getString throws JSONException when the key is absent, so a
    	// bad id stops the update before any field changes.
    	setId(UUID.fromString(jsonEntity.getString("Id")));
    	
    	// The false flag matches the non-null reads in InventoryBase, while its nullable columns
    	// pass true.
    	EntityState state = JsonUtility.GetEnum(jsonEntity, "State", false, EntityState.class);
        String code = jsonEntity.getString("Code");
        String name = jsonEntity.getString("Name");
        String description = jsonEntity.getString("Description");
		
        // All four values are parsed into locals first, so a missing key throws before any field
        // is overwritten and the entity is never left half-updated.
        updateProperties(state, code, name, description);
    }
    
	/**
	 * Assigns the values as given, with no null or format checks.
	 */
	public void updateProperties(
			EntityState state,
			String code,
			String name,
			String description) {
        this.state = state;
        this.code = code;
        this.name = name;
        this.description = description;
    }


	/**
	 * Checks if an active InefficiencyReason exists in the database.
	 */
	public static boolean exists() {
		// Only the state is set on the filter, so the count covers every active reason regardless
		// of code or name, and any count of one or more yields true.
		InefficiencyReasonFilter filter = new InefficiencyReasonFilter();
		filter.state = EntityState.Active;
		long count = SfaApp.getInstance().getDao(InefficiencyReason.class).getCountOf(filter);
		return count > 0;
	}
}
