/*
 * Maps a row of tblScenario: a named, ordered scenario tied to an activity type, with many boolean
 * switches and optional icon and sync-type ids. updateFromJson fills sixteen values through
 * updateProperties, then assigns the code and five more fields directly. Related records are
 * resolved through getDao: the activity type is loaded on each call, while the icon Blob is cached
 * in a field that is not mapped to a column. Step queries build a ScenarioStepFilter for the
 * active steps of this scenario's id, and each method issues a new query per call.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.amber.utils.ToStringHelper;
import cz.solmetro.sfa.entities.ActivityType;
import cz.solmetro.sfa.entities.BlobIcon;
import cz.solmetro.sfa.entities.Scenario;
import cz.solmetro.sfa.entities.ScenarioState;
import cz.solmetro.sfa.entities.ScenarioStep;
import cz.solmetro.sfa.entities.ScenarioStepDefinition;
import cz.solmetro.sfa.filters.ScenarioStepFilter;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ScenarioBase extends SfaEntity implements Serializable, INameProvider {

	private static final long serialVersionUID = -6058858703676379776L;
	
	public static final String TABLE_NAME = "tblScenario";
	public static final String FIELD_NAME_STATE = "state";
	public static final String FIELD_NAME_NAME = "name";
	public static final String FIELD_NAME_CODE = "code";
	public static final String FIELD_NAME_RELATED_ACTIVITY_TYPE_ID = "related_activity_type_id";
	public static final String FIELD_NAME_ENABLE_REALIZATION_ON_WEB_PORTAL = "enable_realization_on_web_portal";
	public static final String FIELD_NAME_ENABLE_REALIZATION_ON_MOBILE_CLIENT = "enable_realization_on_mobile_client";
	public static final String FIELD_NAME_POSITION = "position";
	public static final String FIELD_NAME_ASSIGNED_TO_AREAS_ID = "assigned_to_areas_id";
	public static final String FIELD_NAME_CAN_VIEW_ON_MOBILE_CLIENT = "can_view_on_mobile_client";
	public static final String FIELD_NAME_CAN_VIEW_ON_WEB_PORTAL = "can_view_on_web_portal";
	public static final String FIELD_NAME_DESCRIPTION = "description";
	public static final String FIELD_NAME_DISABLE_LOCATION_TRACKING = "disable_location_tracking";
	public static final String FIELD_NAME_ICON_ID = "icon_id";
	public static final String FIELD_NAME_SAVE_LOCATION_ON_ACTIVITY_REALIZATION_BEGIN = "save_location_on_activity_realization_begin";
	public static final String FIELD_NAME_EXCLUDE_FROM_ROUTE_PLANNING_AND_OPTIMIZATION = "exclude_from_route_planning_and_optimization";
	public static final String FIELD_NAME_ENABLE_LOOSE_QUESTIONNAIRES = "enable_loose_questionnaires";
	public static final String FIELD_NAME_ENABLE_LOOSE_PHOTOS = "enable_loose_photos";
	public static final String FIELD_NAME_ENABLE_LOOSE_BUSINESS_REQUESTS = "enable_loose_business_requests";
	public static final String FIELD_NAME_UPDATE_CUSTOMER_LAST_REALIZED_ACTIVITY = "update_customer_last_realized_activity";
	public static final String FIELD_NAME_UPDATE_CUSTOMER_LAST_REALIZED_VISIT = "update_customer_last_realized_visit";
	public static final String FIELD_NAME_SYNC_TYPE_ON_ACTIVITY_STARTED_ID = "sync_type_on_activity_started_id";
	public static final String FIELD_NAME_SYNC_TYPE_ON_ACTIVITY_FINISHED_ID = "sync_type_on_activity_finished_id";
	
	/**
	 * Uses String.compareTo on names, so the order is case-sensitive ("B" sorts before "a"), and a
	 * scenario whose name is null makes compare throw NullPointerException.
	 */
	public static Comparator<Scenario> nameComparator = new Comparator<Scenario>() {
		@Override
		public int compare(Scenario scenario1, Scenario scenario2) {
			return scenario1.getName().compareTo(scenario2.getName());
		}
	};
	
	@DatabaseField(columnName = FIELD_NAME_NAME, canBeNull = false)
	private String _name;
	
	@DatabaseField(columnName = FIELD_NAME_CODE, canBeNull = false)
	private String _code;
	
	@DatabaseField(columnName = FIELD_NAME_DESCRIPTION, canBeNull = false)
	private String _description;
	
	@DatabaseField(columnName = FIELD_NAME_STATE, canBeNull = false, persisterClass = SfaEnumType.class)
	private ScenarioState _state;
	
	/**
	 * Non-null and indexed; updateFromJson reads it with the flag false.
	 */
	@DatabaseField(columnName = FIELD_NAME_RELATED_ACTIVITY_TYPE_ID, canBeNull = false, index = true)
	private UUID _relatedActivityTypeId;
	
	@DatabaseField(columnName = FIELD_NAME_ASSIGNED_TO_AREAS_ID, canBeNull = true)
	private UUID _assignedToAreasId;
	
	@DatabaseField(columnName = FIELD_NAME_POSITION, canBeNull = false)
	private int _position;
	
	@DatabaseField(columnName = FIELD_NAME_ENABLE_REALIZATION_ON_WEB_PORTAL, canBeNull = false)
	private boolean _enableRealizationOnWebPortal;
	
	@DatabaseField(columnName = FIELD_NAME_ENABLE_REALIZATION_ON_MOBILE_CLIENT, canBeNull = false)
	private boolean _enableRealizationOnMobileClient;
	
	@DatabaseField(columnName = FIELD_NAME_CAN_VIEW_ON_WEB_PORTAL, canBeNull = false)
	private boolean _canViewOnWebPortal;
	
	@DatabaseField(columnName = FIELD_NAME_CAN_VIEW_ON_MOBILE_CLIENT, canBeNull = false)
	private boolean _canViewOnMobileClient;
	
	@DatabaseField(columnName = FIELD_NAME_DISABLE_LOCATION_TRACKING, canBeNull = false)
	private boolean _disableLocationTracking;
	
	@DatabaseField(columnName = FIELD_NAME_ICON_ID, canBeNull = true)
	private UUID _iconId;
	
	@DatabaseField(columnName = FIELD_NAME_SAVE_LOCATION_ON_ACTIVITY_REALIZATION_BEGIN, canBeNull = false)
	private boolean _saveLocationOnActivityRealizationBegin;
	
	@DatabaseField(columnName = FIELD_NAME_EXCLUDE_FROM_ROUTE_PLANNING_AND_OPTIMIZATION, canBeNull = false)
	private boolean _excludeFromRoutePlanningAndOptimization;
	
	@DatabaseField(columnName = FIELD_NAME_ENABLE_LOOSE_QUESTIONNAIRES, canBeNull = false)
	private boolean _enableLooseQuestionnaires;
	
	@DatabaseField(columnName = FIELD_NAME_ENABLE_LOOSE_PHOTOS, canBeNull = false)
	private boolean _enableLoosePhotos;
	
	@DatabaseField(columnName = FIELD_NAME_ENABLE_LOOSE_BUSINESS_REQUESTS, canBeNull = false)
	private boolean _enableLooseBusinessRequests;
	
	@DatabaseField(columnName = FIELD_NAME_UPDATE_CUSTOMER_LAST_REALIZED_ACTIVITY, canBeNull = false)
	private boolean _updateCustomerLastRealizedActivity;
	
	@DatabaseField(columnName = FIELD_NAME_UPDATE_CUSTOMER_LAST_REALIZED_VISIT, canBeNull = false)
	private boolean _updateCustomerLastRealizedVisit;
	
	@DatabaseField(columnName = FIELD_NAME_SYNC_TYPE_ON_ACTIVITY_STARTED_ID, canBeNull = true)
	private UUID _syncTypeOnActivityStartedId;
	
	@DatabaseField(columnName = FIELD_NAME_SYNC_TYPE_ON_ACTIVITY_FINISHED_ID, canBeNull = true)
	private UUID _syncTypeOnActivityFinishedId;
	
	private Blob _icon;
	
	@Override
	public String getName() {
		return _name;
	}

	public void setName(String name) {
		this._name = name;
	}
	
	public String getCode() {
		return _code;
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		this._description = description;
	}

	public ScenarioState getState() {
		return _state;
	}

	public void setState(ScenarioState state) {
		this._state = state;
	}
	
	public UUID getAssignedToAreasId() {
		return _assignedToAreasId;
	}

	public UUID getRelatedActivityTypeId() {
		return _relatedActivityTypeId;
	}

	public ActivityType getRelatedActivityType() {
		return getDao(ActivityType.class).load(_relatedActivityTypeId);
	}
	
	/**
	 * Calls getRelatedActivityType twice, so two DAO loads run. The result is null when no
	 * ActivityType loads for the stored id; otherwise it is the loaded entity's id.
	 */
	public UUID getRelatedActivityTypeUid() {
		if (getRelatedActivityType() == null) {
			return null;
		}
		return getRelatedActivityType().getId();
	}
	
	public int getPosition() {
		return _position;
	}

	public boolean getEnableRealizationOnWebPortal() {
		return _enableRealizationOnWebPortal;
	}

	public boolean getEnableRealizationOnMobileClient() {
		return _enableRealizationOnMobileClient;
	}

	public boolean getCanViewOnWebPortal() {
		return _canViewOnWebPortal;
	}

	public boolean getCanViewOnMobileClient() {
		return _canViewOnMobileClient;
	}
	
	public boolean getDisableLocationTracking() {
		return _disableLocationTracking;
	}
	
	public UUID getIconId() {
		return _iconId;
	}
	
	/**
	 * Loads the icon once and keeps it. Changing _iconId later does not clear the cache. If no
	 * BlobIcon exists for the id, the load returns null and null is returned.
	 */
	public Blob getIcon() {
		if (_icon == null && getIconId() != null) {
			BlobIcon blobIcon = getDao(BlobIcon.class).load(getIconId());
			// A miss leaves _icon null, so every later call queries the DAO again until a BlobIcon
			// with a non-null icon is found.
			if (blobIcon != null) {
				_icon = blobIcon.getIcon();
			}
		}
		return _icon;
	}
	
	public boolean getSaveLocationOnActivityRealizationBegin() {
		return _saveLocationOnActivityRealizationBegin;
	}
	
	public boolean getExcludeFromRoutePlanningAndOptimization() {
		return _excludeFromRoutePlanningAndOptimization;
	}
	
	public boolean getEnableLooseQuestionnaires() {
		return _enableLooseQuestionnaires;
	}

	public boolean getEnableLoosePhotos() {
		return _enableLoosePhotos;
	}

	public boolean getEnableLooseBusinessRequests() {
		return _enableLooseBusinessRequests;
	}
	
	public boolean getUpdateCustomerLastRealizedActivity() {
		return _updateCustomerLastRealizedActivity;
	}

	public boolean getUpdateCustomerLastRealizedVisit() {
		return _updateCustomerLastRealizedVisit;
	}
	
	public UUID getSyncTypeOnActivityStartedId() {
		return _syncTypeOnActivityStartedId;
	}
	
	public UUID getSyncTypeOnActivityFinishedId() {
		return _syncTypeOnActivityFinishedId;
	}
	
	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
		// UUID.fromString throws IllegalArgumentException for a malformed "Id", and json.getString
		// throws JSONException for a missing one.
		setId(UUID.fromString(json.getString("Id")));
		// Only the first sixteen values go through updateProperties. Many of them are adjacent
		// booleans, so reordering two arguments still compiles and stores each flag in the other's
		// column.
		this.updateProperties(	json.getString("Name"),
								json.getString("Description"),
								JsonUtility.GetEnum(json, "State", false, ScenarioState.class),
								JsonUtility.GetUUID(json, "RelatedActivityTypeId", false),
								JsonUtility.GetUUID(json, "AssignedToAreasId", true),
								JsonUtility.GetInteger(json, "Position", false),
								JsonUtility.GetBoolean(json, "EnableRealizationOnWebPortal", false),
								JsonUtility.GetBoolean(json, "EnableRealizationOnMobileClient", false),
								JsonUtility.GetBoolean(json, "CanViewOnWebPortal", false),
								JsonUtility.GetBoolean(json, "CanViewOnMobileClient", false),
								JsonUtility.GetBoolean(json, "DisableLocationTracking", false),
								JsonUtility.GetUUID(json, "IconId", true),
								JsonUtility.GetBoolean(json, "SaveLocationOnActivityRealizationBegin", false),
								JsonUtility.GetBoolean(json, "ExcludeFromRoutePlanningAndOptimization", false),
								JsonUtility.GetBoolean(json, "EnableLooseQuestionnaires", false),
								JsonUtility.GetBoolean(json, "EnableLoosePhotos", false));

		// These six fields are outside updateProperties, so they are set only here. If any of
		// these reads throws, the id and the sixteen values already assigned above stay changed.
		_code = JsonUtility.GetString(json, "Code");
		_enableLooseBusinessRequests = JsonUtility.GetBoolean(json, "EnableLooseBusinessRequests", false);
		_updateCustomerLastRealizedActivity = JsonUtility.GetBoolean(json, "UpdateCustomerLastRealizedActivity", false);
		_updateCustomerLastRealizedVisit = JsonUtility.GetBoolean(json, "UpdateCustomerLastRealizedVisit", false);
		_syncTypeOnActivityStartedId = JsonUtility.GetUUID(json, "SyncTypeOnActivityStartedId", true);
		_syncTypeOnActivityFinishedId = JsonUtility.GetUUID(json, "SyncTypeOnActivityFinishedId", true);
	}

	/**
	 * Does not touch _code, _enableLooseBusinessRequests, _updateCustomerLastRealizedActivity,
	 * _updateCustomerLastRealizedVisit or the two sync-type ids; a caller using only this method
	 * leaves those fields as they were.
	 */
	public void updateProperties(String name, String description, ScenarioState state, UUID relatedActivityTypeId,
										UUID assignedToAreasId, int position, boolean enableRealizationOnWebPortal,
										boolean enableRealizationOnMobileClient, boolean canViewOnWebPortal,
										boolean canViewOnMobileClient, boolean disableLocationTracking,
										UUID iconId, boolean saveLocationOnActivityRealizationBegin,
										boolean excludeFromRoutePlanningAndOptimization,
										boolean enableLooseQuestionnaires, boolean enableLoosePhotos) {
		this._name = name;
		this._description = description;
		this._state = state;
		this._relatedActivityTypeId = relatedActivityTypeId;
		this._assignedToAreasId = assignedToAreasId;
		this._position = position;
		this._enableRealizationOnWebPortal = enableRealizationOnWebPortal;
		this._enableRealizationOnMobileClient = enableRealizationOnMobileClient;
		this._canViewOnWebPortal = canViewOnWebPortal;
		this._canViewOnMobileClient = canViewOnMobileClient;
		this._disableLocationTracking = disableLocationTracking;
		this._iconId = iconId;
		this._saveLocationOnActivityRealizationBegin = saveLocationOnActivityRealizationBegin;
		this._excludeFromRoutePlanningAndOptimization = excludeFromRoutePlanningAndOptimization;
		this._enableLooseQuestionnaires = enableLooseQuestionnaires;
		this._enableLoosePhotos = enableLoosePhotos;
	}
	
	/**
	 * Each call builds a new filter for Active steps of this scenario's id and returns a fresh
	 * query result.
	 */
	public List<ScenarioStep> getSteps(){
		ScenarioStepFilter filter = new ScenarioStepFilter();
		filter.ScenarioId = getId();
		filter.State = EntityState.Active;
		
		getDao(ScenarioStep.class);
			
		return getDao(ScenarioStep.class).getByFilter(filter);
	}
	
	/**
	 * Runs a linear scan over getSteps and returns the first step whose definition id equals the
	 * argument, or null if none does. A null argument matches nothing, because UUID.equals(null)
	 * is false.
	 */
	public ScenarioStep getStep(UUID stepDefinitionId){
		List<ScenarioStep> scenarioSteps = getSteps();
		for (ScenarioStep scenarioStep : scenarioSteps) {
			if(scenarioStep.getStepDefinitionId().equals(stepDefinitionId)){
				return scenarioStep;
			}
			
		}
		
		return null;
	}
	
	/**
	 * Same scan as getStep, returning whether a match exists rather than the step itself.
	 */
	public boolean contains(UUID stepDefinitionId){
		List<ScenarioStep> scenarioSteps = getSteps();
		for (ScenarioStep scenarioStep : scenarioSteps) {
			if(scenarioStep.getStepDefinitionId().equals(stepDefinitionId)){
				return true;
			}
			
		}
		
		return false;
	}

	/**
	 * Unlike contains, first checks that the step definition loads; if it does not, the result is
	 * false even when active steps refer to that id. Otherwise the definition id becomes part of
	 * the filter, so the database does the matching instead of a Java loop.
	 */
	public boolean containsStep(UUID stepDefinitionId) {
		boolean selected = false;
		
		ScenarioStepDefinition stepDefinition = getDao(ScenarioStepDefinition.class).load(stepDefinitionId);
		if(stepDefinition == null){
			return false;
		}
			
		ScenarioStepFilter filter = new ScenarioStepFilter();
		filter.ScenarioId = getId();
		filter.State = EntityState.Active;
		filter.StepDefinitionId = stepDefinition.getId();
		
		// Any count of one or more matching active steps gives true.
		if(getDao(ScenarioStep.class).getByFilter(filter).size() > 0){
			selected = true;
		}
		return selected;
	}
	
	@Override
	public String toString() {
		return new ToStringHelper(this, super.toString(), true)
				.add("Name", this._name)
				.add("Code", this._code)
				.add("State", this._state)
				.add("Position", this._position)
				.toString();
	}
}
