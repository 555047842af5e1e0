/*
 * Holds a locally editable computed group whose changes are tracked through UploadableEntity. Each
 * setter captures the old value, assigns the new one and passes both to requestUpload.
 * updateFromJson bypasses the setters, so values loaded from JSON are never reported as edits.
 * finishUpload clears the change state through setNotChanged, and getJsonData returns a Json
 * snapshot of the current fields.
 */
package cz.solmetro.amber.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.R;
import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.StringProperty;
import cz.solmetro.amber.utils.JsonUtility;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = ComputedGroup.Fields.TABLE_NAME)
public class ComputedGroup extends UploadableEntity implements IJsonProvider
{

	private static final long serialVersionUID = -6216944925267766009L;

	@DatabaseField(columnName = Fields.NAME, canBeNull = false)
	private String _name;

	public String getName()
	{
		return _name;
	}

	/**
	 * The old value must be read before the assignment so that requestUpload receives both values;
	 * Properties.NAME tells it which described property changed.
	 */
	public void setName(String value)
	{
		StringProperty property = Properties.NAME;
		String oldValue = _name;
		_name = value;
		requestUpload(property, oldValue, value);
	}

	/**
	 * The only nullable column, matching the true flag passed for "Description" in updateFromJson.
	 */
	@DatabaseField(columnName = Fields.DESCRIPTION, canBeNull = true)
	private String _description;

	public String getDescription()
	{
		return _description;
	}

	public void setDescription(String value)
	{
		StringProperty property = Properties.DESCRIPTION;
		String oldValue = _description;
		_description = value;
		requestUpload(property, oldValue, value);
	}

	@DatabaseField(columnName = Fields.STATE, canBeNull = false, persisterClass = SfaEnumType.class)
	private EntityState _state;

	public EntityState getState()
	{
		return _state;
	}

	public void setState(EntityState value)
	{
		EntityObjectProperty<EntityState> property = Properties.STATE;
		EntityState oldValue = _state;
		_state = value;
		requestUpload(property, oldValue, value);
	}

	@DatabaseField(columnName = Fields.GROUP_KIND_ID, canBeNull = false)
	private UUID _groupKindId;

	public UUID getGroupKindId()
	{
		return _groupKindId;
	}

	/**
	 * Uses the requestUpload overload without a property descriptor, as does setOrgUnitScopeId,
	 * since Properties has no entry for these id columns.
	 */
	public void setGroupKindId(UUID value)
	{
		UUID oldValue = _groupKindId;
		_groupKindId = value;
		requestUpload(oldValue, value);
	}

	@DatabaseField(columnName = Fields.ORG_UNIT_SCOPE_ID, canBeNull = false)
	private UUID _orgUnitScopeId;

	public UUID getOrgUnitScopeId()
	{
		return _orgUnitScopeId;
	}

	public void setOrgUnitScopeId(UUID value)
	{
		UUID oldValue = _orgUnitScopeId;
		_orgUnitScopeId = value;
		requestUpload(oldValue, value);
	}

	/**
	 * Assigns fields through updateProperties rather than the setters, so loading from JSON never
	 * calls requestUpload.
	 */
	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
	{

		this.setId(JsonUtility.GetUUID(json, "Id", false));
		updateProperties(
				JsonUtility.GetString(json, "Name", false),
				JsonUtility.GetString(json, "Description", true),
				JsonUtility.GetEnum(json, "State", false, EntityState.class),
				JsonUtility.GetUUID(json, "GroupKindId", false),
				JsonUtility.GetUUID(json, "OrgUnitScopeId", false));
	}

	public void updateProperties(String name, String description, EntityState state, UUID groupKindId, UUID orgUnitScopeId)
	{
		_name = name;
		_description = description;
		_state = state;
		_groupKindId = groupKindId;
		_orgUnitScopeId = orgUnitScopeId;
	}

	/**
	 * Only calls setNotChanged; no field values are altered here.
	 */
	@Override
	public void finishUpload()
	{
		setNotChanged();
	}

	public static class Properties
	{
		public static final StringProperty NAME = new StringProperty(R.string.name);
		public static final StringProperty DESCRIPTION = new StringProperty(R.string.description);
		public static final EntityObjectProperty<EntityState> STATE = new EntityObjectProperty<EntityState>(R.string.state, new DefaultContextNameFormatter());
	}

	public static class Fields extends UploadableEntity.Fields
	{
		public static final String TABLE_NAME = "tblComputedGroup";
		public static final String NAME = "name";
		public static final String DESCRIPTION = "description";
		public static final String STATE = "state";
		public static final String GROUP_KIND_ID = "group_kind_id";
		public static final String ORG_UNIT_SCOPE_ID = "org_unit_scope_id";
	}

	/**
	 * Copies the entity's private fields when constructed, so later setter calls don't change an
	 * existing snapshot; the base SfaEntity.Json constructor receives the same entity first.
	 */
	public static class Json extends SfaEntity.Json
	{
		public final String name;
		public final String description;
		public final EntityState state;
		public final UUID groupKindId;
		public final UUID orgUnitScopeId;

		public Json(ComputedGroup entity)
		{
			super(entity);
			this.name = entity._name;
			this.description = entity._description;
			this.state = entity._state;
			this.groupKindId = entity._groupKindId;
			this.orgUnitScopeId = entity._orgUnitScopeId;
		}
	}

	/**
	 * Builds a fresh snapshot on each call, reflecting the fields at that moment.
	 */
	@Override
	public Object getJsonData()
	{
		return new Json(this);
	}
}
