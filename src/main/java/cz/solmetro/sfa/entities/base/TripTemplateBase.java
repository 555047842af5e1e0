/*
 * Uploadable entity for a trip template, stored in tblTripTemplate, holding state, name, code, an
 * optional org unit id, and the id and time of the last update. Setters pass old and new values to
 * requestUpload. JSON loading assigns directly and then calls setNotChanged. One constructor
 * builds a new template with current-user and current-time defaults; the other copies fields from
 * an existing template. getItems loads the active items once and caches them, refreshItems drops
 * that cache, and getRecurrency looks up the recurrence based on this template on every call.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.iterable.Mapped;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.amber.value.ItemAt;
import cz.solmetro.sfa.entities.ActivityRecurrency;
import cz.solmetro.sfa.entities.OccupiedAreas;
import cz.solmetro.sfa.entities.TripTemplate;
import cz.solmetro.sfa.entities.TripTemplateItem;
import cz.solmetro.sfa.filters.ActivityRecurrencyFilter;
import cz.solmetro.sfa.filters.TripTemplateItemFilter;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TripTemplateBase extends UploadableEntity implements Serializable, INameProvider {
	private static final long serialVersionUID = -7291322711571077525L;
	public static final String TABLE_NAME = "tblTripTemplate";
	public static final String FIELD_NAME_STATE = "state";
	public static final String FIELD_NAME_NAME = "name";
	public static final String FIELD_NAME_CODE = "code";
	public static final String FIELD_NAME_ORG_UNIT_ID = "org_unit_id";
	public static final String FIELD_NAME_UPDATED_BY_ID = "updated_by_id";
	public static final String FIELD_NAME_UPDATED_DATETIME = "updated_datetime";

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_STATE, persisterClass = SfaEnumType.class)
	private EntityState state = EntityState.Active;

	@JSON(include = true)
	public EntityState getState() {
		return state;
	}

	public void setState(EntityState state) {
		this.requestUpload(this.state, state);
		this.state = state;
	}

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_NAME)
	private String name;

	@JSON(include = true)
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.requestUpload(this.name, name);
		this.name = name;
	}

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_CODE)
	private String code;

	@JSON(include = true)
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.requestUpload(this.code, code);
		this.code = code;
	}

	/**
	 * The only column allowed to be null; the default constructor leaves it null when no occupied
	 * area is available or the lookup throws.
	 */
	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_ORG_UNIT_ID)
	private UUID orgUnitId;

	@JSON(include = true)
	public UUID getOrgUnitId() {
		return orgUnitId;
	}

	public void setOrgUnitId(UUID orgUnitId) {
		this.requestUpload(this.orgUnitId, orgUnitId);
		this.orgUnitId = orgUnitId;
	}

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_UPDATED_BY_ID)
	private UUID updatedById;

	@JSON(include = true)
	public UUID getUpdatedById() {
		return updatedById;
	}

	public void setUpdatedById(UUID updatedById) {
		this.requestUpload(this.updatedById, updatedById);
		this.updatedById = updatedById;
	}

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_UPDATED_DATETIME)
	private Date updatedDatetime;

	@JSON(include = true)
	public Date getUpdatedDatetime() {
		return updatedDatetime;
	}

	/**
	 * Overloads setUpdatedById with a Date parameter and writes updatedDatetime, reporting the old
	 * date to requestUpload first; overload resolution depends on the argument type.
	 */
	public void setUpdatedById(Date updatedDatetime) {
		this.requestUpload(this.updatedDatetime, updatedDatetime);
		this.updatedDatetime = updatedDatetime;
	}

	/**
	 * Starts name and code as empty strings so the non-null columns have values, stamps the
	 * current user id and the current time, then tries to take an org unit from OccupiedAreas.
	 */
	public TripTemplateBase() {
		super();

		this.name = "";
		this.code = "";
		this.updatedById = User.getCurrentId();
		this.updatedDatetime = new Date();

		// Maps each occupied area to its id and takes the item at index 0, with a supplier
		// returning null as the fallback, so an empty set of areas yields null. Any exception from
		// the lookup is logged and construction continues with orgUnitId still null.
		try {
			this.orgUnitId = new ItemAt<>(
						new Mapped<>(
								SfaEntity::getId, new OccupiedAreas()), 
								0, () -> null).value();
		}
		catch (Exception ex) {
			LogMessage.logException(ex);
		}		
	}

	/**
	 * Copies name, code, org unit and the update fields from source, but not its id or state, so
	 * state keeps the Active default.
	 */
	public TripTemplateBase(TripTemplate source) {
		super();

		this.name = source.getName();
		this.code = source.getCode();
		this.orgUnitId = source.getOrgUnitId();
		this.updatedById = source.getUpdatedById();
		this.updatedDatetime = source.getUpdatedDatetime();
	}

	/**
	 * Package-private cache for getItems; null means not loaded yet.
	 */
	List<TripTemplateItem> _items = null;

	@JSON(include = false)
	public List<TripTemplateItem> getItems(){
		if (_items == null){
			TripTemplateItemFilter filter = new TripTemplateItemFilter();
			filter.state = EntityState.Active;
			filter.tripTemplateId = this.getId();
			filter.customerState = EntityState.Active;

			_items = getDao(TripTemplateItem.class).getByFilter(filter, getTenant());
		}

		return _items;
	}

	/**
	 * Only clears the cache; the next getItems call runs the query again.
	 */
	public void refreshItems() {
		_items = null;
	}

	@JSON(include = false)
	public ActivityRecurrency getRecurrency() {
		ActivityRecurrencyFilter filter = new ActivityRecurrencyFilter();
		filter.BasedOnTripTemplateId = this.getId();

		List<ActivityRecurrency> recurrencies = getDao(ActivityRecurrency.class).getByFilter(filter);
		if (recurrencies.isEmpty()) {
			return null;
		} else if (recurrencies.size() > 1) {
			return null;
		} else {
			return recurrencies.get(0);
		}
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
		setId(UUID.fromString(json.getString("Id")));

		updateProperties(json.getString("Name"), 
				JsonUtility.GetEnum(json, "State", false, EntityState.class),
				JsonUtility.GetString(json, "Code", false),
				JsonUtility.GetUUID(json, "OrgUnitId", true),
				JsonUtility.GetUUID(json, "UpdatedById", false),
				JsonUtility.GetDate(json, "UpdatedDatetime", false)
				);

		setNotChanged();
	}

	/**
	 * Private here, unlike the public updateProperties of the other base entities; updateFromJson
	 * is its only caller.
	 */
	private void updateProperties(String name, EntityState state, String code, UUID orgUnitId, UUID updatedById, Date updatedDateTime) {
		this.name = name;
		this.state = state;
		this.code = code;
		this.orgUnitId = orgUnitId;
		this.updatedById = updatedById;
		this.updatedDatetime = updatedDateTime;
	}

	@Override
	public void finishUpload() {
		setNotChanged();
	}

}
