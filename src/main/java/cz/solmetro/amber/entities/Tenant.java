/*
 * Stores a tenant row in tblTenant. Its setters pass the old and new values to requestUpload,
 * which marks the entity for upload when a value really changed and notifies listeners.
 * updateProperties, which updateFromJson uses, assigns the fields without either effect. Each logo
 * getter finds an active Blob by parent id and type, caches its id and loads it through the Blob
 * DAO. deactivate saves the Inactive state and then deletes the tenant's database through
 * DbAdapter.
 */
package cz.solmetro.amber.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.filters.BlobFilter;
import cz.solmetro.amber.utils.JsonUtility;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblTenant")
public class Tenant extends UploadableEntity implements Serializable, ITenant
{
	private static final long serialVersionUID = -6609844639746163763L;

	/** Nazev tabulky */
	public final static String TABLE_NAME = "tblTenant";

	/** Pole name */
	public static final String FIELD_NAME_NAME = "name";
	/** Pole description */
	public static final String FIELD_NAME_DESCRIPTION = "description";
	/** Sloupec state */
	public static final String FIELD_NAME_STATE = "state";
	/** Sloupec url_identifier */
	public static final String FIELD_NAME_URL_IDENTIFIER = "url_identifier";
	/** Sloupec db_schema_suffix */
	public static final String FIELD_NAME_DB_SCHEMA_SUFFIX = "db_schema_suffix";

	@DatabaseField(columnName = FIELD_NAME_NAME, canBeNull = false)
	private String _name;

	@Override
	@JSON(include = true)
	public String getName()
	{
		return _name;
	}

	public void setName(String value)
	{
		// Called before the assignment so it can compare the stored value with the new one.
		requestUpload(this._name, value);
		this._name = value;
	}

	@DatabaseField(columnName = FIELD_NAME_DESCRIPTION, canBeNull = false)
	private String _description;

	@JSON(include = true)
	public String getDescription()
	{
		return _description;
	}

	public void setDescription(String value)
	{
		requestUpload(this._description, value);
		this._description = value;
	}

	@DatabaseField(columnName = FIELD_NAME_STATE, canBeNull = false, persisterClass = SfaEnumType.class)
	private EntityState _state;

	@JSON(include = true)
	public EntityState getState()
	{
		return _state;
	}

	public void setState(EntityState value)
	{
		requestUpload(this._state, value);
		this._state = value;
	}

	@DatabaseField(columnName = FIELD_NAME_URL_IDENTIFIER, canBeNull = false)
	private String _urlIdentifier;

	@Override
	@JSON(include = true)
	public String getUrlIdentifier()
	{
		return _urlIdentifier;
	}

	public void setUrlIdentifier(String value)
	{
		requestUpload(this._urlIdentifier, value);
		this._urlIdentifier = value;
	}

	/**
	 * Cached id of the big logo blob, filled by getBigLogo.
	 */
	private UUID _bigLogoId;
	boolean _bigLogoLoaded = false;

	@Override
	@JSON(include=false)
	public Blob getBigLogo()
	{
		// The search runs only while no id is cached; when no blob is found the id stays null and
		// the next call searches again.
		if (_bigLogoId == null)
		{
			BlobFilter reinfFilter = new BlobFilter();
			reinfFilter.parentId = this.getId();
			reinfFilter.typeId = CatalogContainerCore.BlobTypes.TENANT_BIG_LOGO_TYPE_UUID;
			reinfFilter.state = EntityState.Active;
			// When several blobs match, the first one in the returned list is used.
			List<Blob> entityList = this.<Blob> getDao(Blob.class).getByFilter(reinfFilter, this);

			// pokud blob nebyl nalezen
			if (entityList.size() == 0)
				_bigLogoId = null;
			else
				_bigLogoId = entityList.get(0).getId();
		}
		return Application.getInstance().getDao(Blob.class).load(_bigLogoId, this);
	}

	private UUID _smallLogoId;
	boolean _smallLogoLoaded = false;

	@Override
	@JSON(include=false)
	public Blob getSmallLogo()
	{
		if (_smallLogoId == null)
		{
			BlobFilter reinfFilter = new BlobFilter();
			reinfFilter.parentId = this.getId();
			reinfFilter.typeId = CatalogContainerCore.BlobTypes.TENANT_SMALL_LOGO_TYPE_UUID;
			reinfFilter.state = EntityState.Active;
			List<Blob> entityList = this.<Blob> getDao(Blob.class).getByFilter(reinfFilter, this);

			// pokud blob nebyl nalezen
			if (entityList.size() == 0)
				_smallLogoId = null;
			else
				_smallLogoId = entityList.get(0).getId();
		}
		return Application.getInstance().getDao(Blob.class).load(_smallLogoId, this);
	}

	@Override
	public String getLogInfo()
	{
		// Gives a string such as "Main (<uuid>)" for log lines.
		return getName() + " (" + getId() + ")";
	}

	@DatabaseField(columnName = FIELD_NAME_DB_SCHEMA_SUFFIX, canBeNull = false)
	private String _dbSchemaSuffix;

	@Override
	@JSON(include = true)
	public String getDbSchemaSuffix()
	{
		return _dbSchemaSuffix;
	}

	public void setDbSchemaSuffix(String value)
	{
		requestUpload(this._dbSchemaSuffix, value);
		this._dbSchemaSuffix = value;
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
	{
		this.setId(JsonUtility.GetUUID(json, "Id", false));

		// The state is always set to Active, whatever the JSON holds.
		updateProperties(
			JsonUtility.GetString(json, "Name"),
			JsonUtility.GetString(json, "Description"),
			EntityState.Active,
			JsonUtility.GetString(json, "UrlIdentifier"),
			JsonUtility.GetString(json, "DbSchemaSuffix"));
	}

	public void updateProperties(String name, String description, EntityState state, String urlIdentifier, String dbSchemaSuffix)
	{
		// Direct field writes: no upload request and no change notification, unlike the setters.
		this._name = name;
		this._description = description;
		this._state = state;
		this._urlIdentifier = urlIdentifier;
		this._dbSchemaSuffix = dbSchemaSuffix;
	}

	@Override
	public void finishUpload()
	{
		// Clears the local-changes flag once the server has the data.
		this.setNotChanged();
	}

	public void deactivate()
	{
		// Set directly, so no change event is fired. The state is saved before the database is
		// deleted.
		_state = EntityState.Inactive;

		// DAO save to update state
		getDao(Tenant.class).save(this);

		// Delete database
		DbAdapter.getInstance().deleteDatabase(this);
	}
}
