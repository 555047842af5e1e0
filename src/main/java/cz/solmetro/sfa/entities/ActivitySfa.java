/*
 * Stores one sales activity as an ORMLite row and drives its lifecycle: the planning constructors
 * fill defaults, startRealization moves it to STARTED, finishRealization to REALIZED and cancel to
 * CANCELLED. Most setters pass the old and new value to requestUpload before storing the field,
 * while updateFromJson and updateProperties write fields straight from server data. Related
 * records such as orders, questionnaires, SKU movements, promo actions and scheduling traces are
 * queried on demand through DAO filters built from this activity's id, customer, area and
 * realization date. Orders by type, SKU listings and the secondary placement template are cached
 * per instance, and realization progress is reported to an optional RealizationListener.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.collection.ListOf;
import cz.solmetro.amber.collections.CollectionUtils;
import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.Chair;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LocationSourceType;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.OrgUnitSetMember;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.SfaTime;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.filters.BlobFilter;
import cz.solmetro.amber.filters.OrgUnitFilter;
import cz.solmetro.amber.filters.OrgUnitSetMemberFilter;
import cz.solmetro.amber.formatters.PersonNameFormatter;
import cz.solmetro.amber.iterable.Mapped;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.utils.DateUtils;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.CatalogContainer.ActivityTypes;
import cz.solmetro.sfa.entities.CatalogContainer.BlobTypes;
import cz.solmetro.sfa.entities.CatalogContainer.SkuStoreItemPurposes;
import cz.solmetro.sfa.entities.CatalogContainer.SkuStoreTypes;
import cz.solmetro.sfa.entities.base.CustomerAreaBase;
import cz.solmetro.sfa.filters.ActivityBusinessTargetFilter;
import cz.solmetro.sfa.filters.ActivityInventoryFilter;
import cz.solmetro.sfa.filters.ActivityQuestionnaireFilter;
import cz.solmetro.sfa.filters.ActivitySfaFilter;
import cz.solmetro.sfa.filters.ActivityStoreCheckFilter;
import cz.solmetro.sfa.filters.BusinessRequestFilter;
import cz.solmetro.sfa.filters.BusinessRequestTraceFilter;
import cz.solmetro.sfa.filters.CustomerAreaFilter;
import cz.solmetro.sfa.filters.CustomerCompensationDiscountFilter;
import cz.solmetro.sfa.filters.EmailMessageFilter;
import cz.solmetro.sfa.filters.InventoryFilter;
import cz.solmetro.sfa.filters.OrderFilter;
import cz.solmetro.sfa.filters.PosIssueFilter;
import cz.solmetro.sfa.filters.PromoActionFilter;
import cz.solmetro.sfa.filters.PromoActionInstanceFilter;
import cz.solmetro.sfa.filters.PromoActionTypeFilter;
import cz.solmetro.sfa.filters.ScenarioFilter;
import cz.solmetro.sfa.filters.SchedulingTriggerSfaTraceFilter;
import cz.solmetro.sfa.filters.SecondaryPlacementFilter;
import cz.solmetro.sfa.filters.SecondaryPlacementInstanceFilter;
import cz.solmetro.sfa.filters.SkuCatalogueItemFilter;
import cz.solmetro.sfa.filters.SkuMovementFilter;
import cz.solmetro.sfa.filters.SkuMovementItemFilter;
import cz.solmetro.sfa.filters.UserDayInfoFilter;
import cz.solmetro.sfa.utils.LocationTrackingUtils;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = ActivitySfa.TABLE_NAME)
public class ActivitySfa extends UploadableEntity implements Serializable {
	public static final String FIELD_NAME_CUSTOMER_ID = "customer_id";
	public static final String FIELD_NAME_ACQUISITION_RESULT_REASON_ID = "acquisition_result_reason_id";
	public static final String FIELD_NAME_INEFFICIENCY_REASON = "inefficiency_reason";
	public static final String FIELD_NAME_GPS_DATE_TIME = "gps_date_time";
	public static final String FIELD_NAME_LONGITUDE = "longitude";
	public static final String FIELD_NAME_TYPE_ID = "type_id";
	public static final String FIELD_NAME_SCENARIO_DEFINITION_ID = "scenario_definition_id";
	public static final String FIELD_NAME_ACQUISITION_RESULT_REASON_TYPE = "acquisition_result_reason_type";
	public static final String FIELD_NAME_REALIZATION_BEGIN = "realization_begin";
	public static final String FIELD_NAME_PLANNED_BY_ID = "planned_by_id";
	public static final String FIELD_NAME_PERFORMED_BY_ID = "performed_by_id";
	public static final String FIELD_NAME_VALID_TO = "valid_to";
	public static final String FIELD_NAME_CAN_BE_DELETED = "can_be_deleted";
	public static final String FIELD_NAME_ACTIVITY_CANCELATION_REASON_ID = "activity_cancelation_reason_id";
	public static final String FIELD_NAME_REALIZATION_END = "realization_end";
	public static final String FIELD_NAME_AREA_ID = "area_id";
	public static final String FIELD_NAME_REALIZATION_DATE = "realization_date";
	public static final String FIELD_NAME_DESCRIPTION = "description";
	public static final String FIELD_NAME_POSITION = "position";
	public static final String FIELD_NAME_IS_IMPORTED = "is_imported";
	public static final String FIELD_NAME_IS_EFFICIENT = "is_efficient";
	public static final String FIELD_NAME_LATITUDE = "latitude";
	public static final String FIELD_NAME_PLANNED_DATE_TIME = "planned_date_time";
	public static final String FIELD_NAME_PLANNED_DURATION = "planned_duration";
	public static final String FIELD_NAME_USER_DAY_INFO_ID = "user_day_info_id";
	public static final String FIELD_NAME_STATE = "state";
	public static final String FIELD_NAME_LOCATION_TYPE = "location_type";
	public static final String FIELD_NAME_LOCATION_ACCURACY = "location_accuracy";
	public static final String FIELD_NAME_IS_AD_HOC = "is_ad_hoc";
	public static final String FIELD_NAME_IS_GPS_ACTIVE = "is_gps_active";
	public static final String FIELD_NAME_CREATED_DATE = "created_date";
	public static final String FIELD_NAME_IS_RECURRENCY_OVERRIDEN = "is_recurrency_overriden";
	public static final String FIELD_NAME_PLANNED_BY_RECURRENCY_ID = "planned_by_recurrency_id";
    /**
     * The constant names say service period, but the columns and the fields they annotate hold the
     * requested time window as SfaDecimal values. updateDetails fills them from SfaTime.toInt().
     */
    public static final String FIELD_NAME_SERVICE_PERIOD_BEGIN_TIME = "requested_time_window_begin";
    public static final String FIELD_NAME_SERVICE_PERIOD_END_TIME = "requested_time_window_end";
	public static final String FIELD_NAME_PLANNED_POSITION = "planned_position";
	public static final String FIELD_NAME_PLANNED_LATITUDE = "planned_latitude";
	public static final String FIELD_NAME_PLANNED_LONGITUDE = "planned_longitude";
	public static final String FIELD_NAME_PLANNING_DESCRIPTION = "planning_description";
	public static final String FIELD_NAME_ACQUISITION_RESULT_DESCRIPTION = "acquisition_result_description";
	public static final String FIELD_NAME_PLANNED_BY_TRIP_TEMPLATE_ID = "planned_by_trip_template_id";

	public static final String TABLE_NAME = "tblActivitySfa";

	private static final long serialVersionUID = 1L;

    /**
     * Excluded from JSON. The flag starts true for locally created activities and becomes false
     * once the activity came from the server (updateFromJson), was uploaded (finishUpload) or was
     * started; cancel reads it to decide whether to request deletion.
     */
    @JSON(include = false)
    public boolean canBeDeleted(){
        return this._canBeDeleted;
    }

	/**
	 * No-argument constructor, which ORMLite needs to build instances when loading rows. Columns
	 * are filled afterwards by the persister, so only the transient cache and the deletable flag
	 * are set here.
	 */
	public ActivitySfa(){
        secondaryPlacementTemplateCacheLoaded = false;
        secondaryPlacementTemplateCache = null;
		_canBeDeleted = true;
	}

	/**
	 * 
	 * @param dayInfo
	 * @param position
	 *            - position of the one child activity in userDayInfo parent
	 */
	public ActivitySfa(UserDayInfo dayInfo, int position) {
        secondaryPlacementTemplateCacheLoaded = false;
        secondaryPlacementTemplateCache = null;
		setDescription("");
		setLocationType(LocationSourceType.UNKNOWN);
		setLatitude(SfaDecimal.ZERO);
		setLongitude(SfaDecimal.ZERO);
		// setPlannedBy reads getId() of its argument, so a current user must exist when an
		// activity is planned.
		setPlannedBy(User.getCurrent());
		setIsImported(false);
		setIsAdHoc(false);
		setCreatedDate(new Date());
		setPosition(position);
		setPlannedPosition(position);
		setAcquisitionResultReasonType(AcquisitionResultReasonType.NOT_ACQUISITION);
		setState(ActivityState.PLANNED);
		setPlanningDescription("");
		// ListOf materializes the area iterable so that its size and first element can be read.
		List<OrgUnit> list = new ListOf<OrgUnit>(new AreasForCurrentUser());
		if (list.size() > 0) {
			setAreaId((list.get(0)).getId());
		}
		// These three are assigned directly rather than through setters, so they are not passed to
		// requestUpload.
		this._canBeDeleted = true;
        this._userDayInfoId = getNullableId(dayInfo);
        this._acquisitionResultDescription = "";
	}
	
	/**
	 * Full planning constructor: realizationDate comes from the day info, so date must not be
	 * null, and plannedDateTime is cleared, which makes the activity planned for the whole day.
	 * With a customer, the area is chosen by resolveAreaForCreating and may become null; without
	 * one, the first current-user area is taken, and get(0) throws if the user has none.
	 */
	public ActivitySfa(UserDayInfo date, ActivityType type, Customer customer, int position, Scenario scenario){
		this(date, position);
		setRealizationDate(date.getDate());
		if(customer != null)
			setCustomerId(customer.getId());
		setPlannedDateTime(null);
		setType(type);
		if(customer != null)
		    setAreaId(this.resolveAreaForCreating(customer, scenario));
		else
			setAreaId(new ListOf<OrgUnit>(new AreasForCurrentUser()).get(0).getId());
		
		// The activity adopts the customer's database handle, so getCustomer and other
		// tenant-aware lookups later run against the customer's tenant.
		if(customer != null)
			this.setDb(customer.getDb());
	}
	
	/**
	 * Picks the area for a new activity. Candidates are the active org units linked to the
	 * customer's active CustomerArea rows. The method makes two passes: the first keeps only
	 * candidates that belong to an area set of some mobile-realizable visit scenario in the
	 * customer's scope, and the second uses all candidates. Each pass climbs from the candidates
	 * towards their parents until one is occupied or substituted for the current user and, if a
	 * scenario is given, belongs to that scenario's area set. It returns null when neither pass
	 * finds an area.
	 */
	private UUID resolveAreaForCreating(Customer customer, Scenario scenario) {
		CustomerAreaFilter customerAreaFilter = new CustomerAreaFilter();
		customerAreaFilter.state = EntityState.Active;
		customerAreaFilter.customerUid = customer.getId();
		List<CustomerArea> customerAreas = this.getDao(CustomerArea.class).getByFilter(customerAreaFilter);
		OrgUnitFilter orgUnitFilter = new OrgUnitFilter();
		// Maps each CustomerArea to its area uid; these ids restrict the org unit query.
		orgUnitFilter.ids = CollectionUtils.convert(customerAreas, CustomerAreaBase::getAreaUid);
		orgUnitFilter.state = EntityState.Active;
		
		ITenant tenant = customer.getTenant();
		
		List<OrgUnit> orgUnitList;
		List<OrgUnit> scenarioOrgUnits = null;

		// fillOutScenarios is true only on the first iteration (i = 0) and is set to false by the
		// loop update, so pass two (i = 1) skips the scenario narrowing.
		boolean fillOutScenarios = true;
		for (int i = 0; i < 2; i++, fillOutScenarios = false) {
			if (tenant == null) {
				// Without a tenant the default database is queried; otherwise the customer's
				// tenant is. The candidate list is reloaded on each pass, so pass two starts again
				// from the unfiltered candidates.
				orgUnitList = this.getDao(OrgUnit.class).getByFilter(orgUnitFilter);
			} else {
				orgUnitList = this.getDao(OrgUnit.class).getByFilter(orgUnitFilter, tenant);
			}

			OrgUnitSetMemberFilter orgUnitSetMemberFilter = new OrgUnitSetMemberFilter();
			orgUnitSetMemberFilter.forScenarios = true;
			// Set memberships tie org units to scenario area sets. They are used both for the
			// narrowing below and for the scenario check while climbing.
			List<OrgUnitSetMember> scenariosOrgUnitSetMembers = Application.getInstance().getDao(OrgUnitSetMember.class).getByFilter(orgUnitSetMemberFilter, tenant);
			
			if (fillOutScenarios) {
                scenarioOrgUnits = new ArrayList<>();
                final ScenarioFilter scenarioFilter = new ScenarioFilter();
                scenarioFilter.customerIdInScope = customer.getId();
                scenarioFilter.enableRealizationOnMobileClient = true;
                scenarioFilter.relatedActivityTypeId = ActivityType.getVisitType().getId();

                List<Scenario> scenarios = this.getDao(Scenario.class).getByFilter(scenarioFilter);

                // A candidate is added once, at its first scenario whose area set contains it (the
                // break), even if several scenarios match.
                for (OrgUnit orgUnit : orgUnitList)
                    for (Scenario scenarioItem : scenarios)
                        if (CollectionUtils.contains(scenariosOrgUnitSetMembers, orgUnitSetMember -> orgUnitSetMember.getOrgUnitId().equals(orgUnit.getId()) && orgUnitSetMember.getEntitySetId().equals(scenarioItem.getAssignedToAreasId()))) {
                            scenarioOrgUnits.add(orgUnit);
                            break;
                        }

                orgUnitList = scenarioOrgUnits;
            }

			// walk up the org unit tree until an occupied or substituted area is found
			while (true) {
				// Ends the climb once no candidates remain, which happens when the current level
				// had no units with a parent, or when pass one found no scenario-bound candidates.
				if (orgUnitList.size() <= 0) {
					break;
				}

				List<OrgUnit> occupiedAreas;
				if (tenant == null) {
					// Occupied and substituted areas are recomputed at every level of the climb.
					occupiedAreas = new ListOf<OrgUnit>(new OccupiedAreas());
				} else {
					occupiedAreas = new ListOf<OrgUnit>(new OccupiedAreas(tenant));
				}
				
				// At each level occupied areas are tried before substituted ones, and only then
				// does the climb move up. So a substituted area lower in the tree wins over an
				// occupied parent. contains relies on OrgUnit equality.
				if(occupiedAreas.size() > 0)
					for(OrgUnit orgUnit : orgUnitList){
					    if(occupiedAreas.contains(orgUnit) && (scenario == null || CollectionUtils.contains(scenariosOrgUnitSetMembers, a -> a.getOrgUnitId().equals(orgUnit.getId()) && a.getEntitySetId().equals(scenario.getAssignedToAreasId()))))
					        return orgUnit.getId();
					}

				List<OrgUnit> substitedAreas;
				if (tenant == null) {
					substitedAreas = new ListOf<OrgUnit>(new SubstitedAreas());
				} else {
					substitedAreas = new ListOf<OrgUnit>(new SubstitedAreas(tenant));
				}
				
				if(substitedAreas.size() > 0)
					for(OrgUnit orgUnit : orgUnitList)
						if(substitedAreas.contains(orgUnit) && (scenario == null || CollectionUtils.contains(scenariosOrgUnitSetMembers, a -> a.getOrgUnitId().equals(orgUnit.getId()) && a.getEntitySetId().equals(scenario.getAssignedToAreasId()))))
							return orgUnit.getId();
				
				// The list is reused as the buffer for the next level. Each candidate contributes
				// its parent, so a parent shared by two candidates appears twice, which only
				// repeats the checks.
				scenarioOrgUnits = new ArrayList<>();

				for (OrgUnit orgUnit : orgUnitList) {
                    // Null entries (parents the DAO could not load) and root units are dropped
                    // here, which is what eventually empties the list.
                    if (orgUnit == null || orgUnit.getParentOrgUnitId() == null)
                        continue;
                    scenarioOrgUnits.add(tenant == null ? this.getDao(OrgUnit.class).load(orgUnit.getParentOrgUnitId()) : this.getDao(OrgUnit.class).load(orgUnit.getParentOrgUnitId(), tenant));
                }
				orgUnitList = scenarioOrgUnits;
			}
		}

		// Reached after both passes fail. The constructor then stores a null area through
		// setAreaId.
		return null;
	}

	/*
	 * General position used to sort activities on activity lists.
	 * 
	 * When activity is resorted, this position represents new activity
	 * position.
	 */
	@DatabaseField(columnName = FIELD_NAME_POSITION, canBeNull = false)
	private Integer _position;

	/*
	 * Position assigned when the activity was planned.
	 */
	@DatabaseField(columnName = FIELD_NAME_PLANNED_POSITION, canBeNull = false)
	private Integer _plannedPosition;

	/**
	 * Set when realization starts, to the current user, and left null for activities that were
	 * never started.
	 */
	@DatabaseField(columnName = FIELD_NAME_PERFORMED_BY_ID, canBeNull = true, index = true)
	private UUID _performedById;

	/**
	 * Not nullable; the planning constructors always fill it from the current user.
	 */
	@DatabaseField(columnName = FIELD_NAME_PLANNED_BY_ID, canBeNull = false, index = true)
	private UUID _plannedById;

	@DatabaseField(columnName = FIELD_NAME_TYPE_ID, canBeNull = false, index = true)
	private UUID _typeId;

	/*
	 * May be null when the activity is not bound to a single customer.
	 */
	@DatabaseField(columnName = FIELD_NAME_CUSTOMER_ID, canBeNull = true, index = true)
	private UUID _customerId;

	/**
	 * Not nullable. setRealizationBegin also overwrites it, without passing it to requestUpload,
	 * to the day of the realization start.
	 */
	@DatabaseField(columnName = FIELD_NAME_REALIZATION_DATE, canBeNull = false, persisterClass = SfaDateType.class)
	private SfaDate _realizationDate;

	/*
	 * Start of activity realization
	 */
	@DatabaseField(columnName = FIELD_NAME_REALIZATION_BEGIN, canBeNull = true, index = true)
	private Date _realizationBegin;

	/*
	 * End of activity realization
	 */
	@DatabaseField(columnName = FIELD_NAME_REALIZATION_END, canBeNull = true)
	private Date _realizationEnd;
	
	/**
	 * Links the activity to the user's day record. updateDetails reassigns it when the planned
	 * date changes.
	 */
	@DatabaseField(columnName = FIELD_NAME_USER_DAY_INFO_ID, canBeNull = true)
    private UUID _userDayInfoId;

	/*
	 * When activity is created on userDayInfo, plannedDateTime is null and only
	 * value of realizationDate field is set.
	 */
	@DatabaseField(columnName = FIELD_NAME_PLANNED_DATE_TIME, canBeNull = true)
	private Date _plannedDateTime;

	/*
	 * Planned duration in minutes, may be null.
	 */
	@DatabaseField(columnName = FIELD_NAME_PLANNED_DURATION, canBeNull = true)
	private Integer _plannedDuration;

	/**
	 * Filled by setLocation from the provider name. Providers other than network or GPS leave the
	 * previous value.
	 */
	@DatabaseField(columnName = FIELD_NAME_LOCATION_TYPE, canBeNull = false, persisterClass = SfaEnumType.class)
	private LocationSourceType _locationType;

	/**
	 * Coordinates of the recorded position. The planning constructor sets them to zero, and
	 * setLocation fills them with location scale.
	 */
	@DatabaseField(columnName = FIELD_NAME_LONGITUDE, canBeNull = true, persisterClass = SfaDecimalType.class)
	private SfaDecimal _longitude;

	@DatabaseField(columnName = FIELD_NAME_LATITUDE, canBeNull = true, persisterClass = SfaDecimalType.class)
	private SfaDecimal _latitude;

	@DatabaseField(columnName = FIELD_NAME_DESCRIPTION, canBeNull = false)
	private String _description;

	/**
	 * Lifecycle state. The constructors start with PLANNED; startRealization, finishRealization
	 * and cancel move it to STARTED, REALIZED and CANCELLED.
	 */
	@DatabaseField(columnName = FIELD_NAME_STATE, canBeNull = false, persisterClass = SfaEnumType.class)
	private ActivityState _state;

	/**
	 * Nullable. The planning constructor leaves it null when the user has no areas, and
	 * getScenarios then falls back to all owned areas.
	 */
	@DatabaseField(columnName = FIELD_NAME_AREA_ID, canBeNull = true, index = true)
	private UUID _areaId;

	@DatabaseField(columnName = FIELD_NAME_LOCATION_ACCURACY, canBeNull = true, persisterClass = SfaDecimalType.class)
	private SfaDecimal _locationAccuracy;

	@DatabaseField(columnName = FIELD_NAME_GPS_DATE_TIME, canBeNull = true)
	private Date _gpsDateTime;

	@DatabaseField(columnName = FIELD_NAME_IS_GPS_ACTIVE, canBeNull = true)
	private Boolean _isGpsActive;

	@DatabaseField(columnName = FIELD_NAME_SCENARIO_DEFINITION_ID, canBeNull = true)
	private UUID _scenarioDefinitionId;

	@DatabaseField(columnName = FIELD_NAME_IS_IMPORTED, canBeNull = false)
	private Boolean _isImported;

	@DatabaseField(columnName = FIELD_NAME_IS_AD_HOC, canBeNull = false)
	private Boolean _isAdHoc;

	@DatabaseField(columnName = FIELD_NAME_VALID_TO, canBeNull = true, persisterClass = SfaDateType.class)
	private SfaDate _validTo;

	@DatabaseField(columnName = FIELD_NAME_CREATED_DATE, canBeNull = false)
	private Date _createdDate;

	@DatabaseField(columnName = FIELD_NAME_ACQUISITION_RESULT_REASON_ID, canBeNull = true)
	private UUID _acquisitionResultReasonId;

	@DatabaseField(columnName = FIELD_NAME_INEFFICIENCY_REASON, canBeNull = true)
	private UUID _inefficiencyReasonId;

	/**
	 * Three-valued: null means undecided. getIsEfficientPassNull reads null as true,
	 * canBeSetIneffective requires null, and finishRealization turns null into true.
	 */
	@DatabaseField(columnName = FIELD_NAME_IS_EFFICIENT, canBeNull = true)
	private Boolean _isEfficient;

	@DatabaseField(columnName = FIELD_NAME_ACQUISITION_RESULT_REASON_TYPE, canBeNull = false, persisterClass = SfaEnumType.class)
	private AcquisitionResultReasonType _acquisitionResultReasonType;

	@DatabaseField(columnName = FIELD_NAME_ACTIVITY_CANCELATION_REASON_ID, canBeNull = true)
	private UUID _activityCancelationReasonId;

    @DatabaseField(columnName = FIELD_NAME_PLANNED_BY_RECURRENCY_ID, canBeNull = true)
    private UUID _plannedByRecurrencyId;

    /**
     * Primitive, so a missing JSON value cannot be stored as null here.
     */
    @DatabaseField(columnName = FIELD_NAME_IS_RECURRENCY_OVERRIDEN, canBeNull = false)
    private boolean _isRecurrencyOverriden;

    @DatabaseField(columnName = FIELD_NAME_SERVICE_PERIOD_BEGIN_TIME, canBeNull = true, persisterClass = SfaDecimalType.class)
    private SfaDecimal _requestedTimeWindowBegin;

    @DatabaseField(columnName = FIELD_NAME_SERVICE_PERIOD_END_TIME, canBeNull = true, persisterClass = SfaDecimalType.class)
    private SfaDecimal _requestedTimeWindowEnd;

    @DatabaseField(columnName = FIELD_NAME_PLANNED_LATITUDE, canBeNull = true, persisterClass = SfaDecimalType.class)
    private SfaDecimal _plannedLatitude;

    @DatabaseField(columnName = FIELD_NAME_PLANNED_LONGITUDE, canBeNull = true, persisterClass = SfaDecimalType.class)
    private SfaDecimal _plannedLongitude;

    /**
     * Not nullable; the planning constructor initializes it to an empty string.
     */
    @DatabaseField(columnName = FIELD_NAME_PLANNING_DESCRIPTION, canBeNull = false)
    private String _planningDescription;
    
    /**
     * Persisted so the flag survives reloading. A locally created activity keeps true until it is
     * synchronized or started.
     */
    @DatabaseField(columnName = FIELD_NAME_CAN_BE_DELETED, canBeNull = false)
    private boolean _canBeDeleted;
    
    
    /**
     * Not nullable; the constructor sets an empty string directly, without calling requestUpload.
     */
    @DatabaseField(columnName = FIELD_NAME_ACQUISITION_RESULT_DESCRIPTION, canBeNull = false)
    private String _acquisitionResultDescription;

	@DatabaseField(columnName = FIELD_NAME_PLANNED_BY_TRIP_TEMPLATE_ID, canBeNull = true)
	private UUID _plannedByTripTemplateId;

	/**
	 * In-memory order cache keyed by order type id. getOrder fills it, resetOrdersCache empties
	 * it, and it is never persisted.
	 */
	private Map<UUID, Order> _orders = null;
	/**
	 * Listing caches, filled together by initListings. A non-null _requiredSkus marks them as
	 * loaded, so they are built once per instance.
	 */
	private Set<UUID> _requiredSkus = null;
	private Set<UUID> _recommendedSkus = null;
	private UUID _requiredListing = null;
	private HashMap<UUID, String> _skuColorsByCatalog = null;
	private HashMap<UUID, String> _skuCustomNumberByCatalog = null;

	/**
	 * Created on the first add and dropped again when the last listener is removed.
	 */
	private List<ILocationChangedListener> _locationChangedListeners;

	/**
	 * Sorts by the current, possibly re-sorted position, not by the planned position.
	 */
	public static final Comparator<ActivitySfa> tourplanComparator = new Comparator<ActivitySfa>() {
		@Override
		public int compare(ActivitySfa one, ActivitySfa two) {
			return Integer.compare(one.getPosition(), two.getPosition());
		}
	};

    /**
     * A separate loaded flag lets a null result (no template) be cached too, so the query is not
     * repeated.
     */
    private boolean secondaryPlacementTemplateCacheLoaded;
    private SecondaryPlacement secondaryPlacementTemplateCache;

	@JSON(include = true)
	public SfaDate getRealizationDate() {
		return _realizationDate;
	}

	/**
	 * Like most setters here, it passes the previous and the new value to requestUpload and then
	 * stores the new value.
	 */
	public void setRealizationDate(SfaDate value) {
		requestUpload(_realizationDate, value);
		_realizationDate = value;
	}

	@JSON(include = true)
	public java.util.Date getPlannedDateTime() {
		return _plannedDateTime;
	}

	public void setPlannedDateTime(java.util.Date value) {
		requestUpload(_plannedDateTime, value);
		_plannedDateTime = value;
	}

	@JSON(include = true)
	public Integer getPosition() {
		return _position;
	}

	public void setPosition(Integer value) {
		requestUpload(_position, value);
		_position = value;
	}

	@JSON(include = true)
	public UUID getPerformedById() {
		return this._performedById;
	}

	/**
	 * performedBy must not be null, because its id is read twice. startRealization checks for null
	 * before calling.
	 */
	public void setPerformedBy(User performedBy) {
		requestUpload(this._performedById, performedBy.getId());
		this._performedById = performedBy.getId();
	}

	public void setPerformedById(UUID value) {
		requestUpload(_performedById, value);
		_performedById = value;
	}

	/**
	 * Loads the user through the DAO on every call; nothing is cached on the activity.
	 */
	@JSON(include = false)
	public User getPerformedBy() {
		return this.getDao(User.class).load(_performedById);
	}

	@JSON(include = true)
	public UUID getPlannedById() {
		return this._plannedById;
	}
	public void setPlannedBy(User plannedBy) {
        requestUpload(this._plannedById, plannedBy.getId());
        this._plannedById = plannedBy.getId();
    }

	public void setPlannedById(UUID value) {
		requestUpload(_plannedById, value);
		_plannedById = value;
	}

	@JSON(include = false)
	public User getPlannedBy() {
		return this.getDao(User.class).load(_plannedById);
	}

	@JSON(include = true)
	public UUID getTypeId() {
		return this._typeId;
	}
	public void setType(ActivityType type) {
        requestUpload(this._typeId, type.getId());
        this._typeId = type.getId();
    }

	@JSON(include = false)
	public ActivityType getType() {
		return this.getDao(ActivityType.class).load(_typeId);
	}

	@JSON(include = true)
	public UUID getCustomerId() {
		return this._customerId;
	}
	public void setCustomer(Customer customer) {
        requestUpload(this._customerId, customer.getId());
        this._customerId = customer.getId();
    }

	public void setCustomerId(UUID value) {
		requestUpload(_customerId, value);
		_customerId = value;
	}

	@JSON(include = false)
	public Customer getCustomer() {
		// Unlike most lookups here, it loads through this activity's database tenant, so getDb()
		// must be set. Each call goes to the DAO again.
		return this.getDao(Customer.class).load(_customerId, this.getDb().getTenant());
	}

	@JSON(include = true)
	public java.util.Date getRealizationBegin() {
		return _realizationBegin;
	}
	/**
	 * A non-null start also moves _realizationDate to that day. This is done by direct assignment,
	 * so the date itself is not passed to requestUpload. Passing null keeps the date.
	 */
	public void setRealizationBegin(java.util.Date value) {
        requestUpload(this._realizationBegin, value);
        this._realizationBegin = value;

        if (value != null)
            this._realizationDate = new SfaDate(value);
    }

	@JSON(include = true)
	public java.util.Date getRealizationEnd() {
		return _realizationEnd;
	}
	public void setRealizationEnd(java.util.Date value) {
        requestUpload(this._realizationEnd, value);
        this._realizationEnd = value;
    }

	@JSON(include = true)
	public LocationSourceType getLocationType() {
		return _locationType;
	}

	public void setLocationType(LocationSourceType value) {
		requestUpload(_locationType, value);
		_locationType = value;
	}

	@JSON(include = true)
	public SfaDecimal getLongitude() {
		return _longitude;
	}
	public void setLongitude(SfaDecimal value) {
        requestUpload(this._longitude, value);
        this._longitude = value;
    }

	@JSON(include = true)
	public SfaDecimal getLatitude() {
		return _latitude;
	}
	public void setLatitude(SfaDecimal value) {
        requestUpload(this._latitude, value);
        this._latitude = value;
    }

	@JSON(include = true)
	public String getDescription() {
		return _description;
	}
	public void setDescription(String value) {
        requestUpload(this._description, value);
        this._description = value;
    }

	@JSON(include = true)
	public ActivityState getState() {
		return _state;
	}

	public void setState(ActivityState value) {
		requestUpload(_state, value);
		_state = value;
	}

	@JSON(include = true)
	public UUID getAreaId() {
		return _areaId;
	}
	public void setArea(OrgUnit area) {
        requestUpload(this._areaId, area.getId());
        this._areaId = area.getId();
    }

	public void setAreaId(UUID value) {
		requestUpload(_areaId, value);
		_areaId = value;
	}

	@JSON(include = false)
	public OrgUnit getArea() {
		return this.getDao(OrgUnit.class).load(_areaId);
	}

	@JSON(include = true)
	public SfaDecimal getLocationAccuracy() {
		return _locationAccuracy;
	}
	public void setLocationAccuracy(SfaDecimal value) {
        requestUpload(this._locationAccuracy, value);
        this._locationAccuracy = value;
    }

	@JSON(include = true)
	public java.util.Date getGpsDateTime() {
		return _gpsDateTime;
	}
	public void setGpsDateTime(java.util.Date value) {
        requestUpload(this._gpsDateTime, value);
        this._gpsDateTime = value;
    }

	@JSON(include = true)
	public Boolean getIsGpsActive() {
		return _isGpsActive;
	}

	public void setIsGpsActive(Boolean value) {
		requestUpload(_isGpsActive, value);
		_isGpsActive = value;
	}

	@JSON(include = true)
	public UUID getScenarioDefinitionId() {
		return _scenarioDefinitionId;
	}
	/**
	 * Null-safe: a null scenario clears the id.
	 */
	public void setScenarioDefinition(Scenario scenario) {
        UUID scenarioID = scenario == null ? null : scenario.getId();
        requestUpload(this._scenarioDefinitionId, scenarioID);
        this._scenarioDefinitionId = scenario != null ? scenario.getId() : null;
    }

	public void setScenarioDefinitionId(UUID value) {
		requestUpload(_scenarioDefinitionId, value);
		_scenarioDefinitionId = value;
	}

	@JSON(include = false)
	public Scenario getScenarioDefinition() {
		return this.getDao(Scenario.class).load(_scenarioDefinitionId);
	}

	@JSON(include = true)
	public Boolean getIsImported() {
		return _isImported;
	}

	public void setIsImported(Boolean value) {
		requestUpload(_isImported, value);
		_isImported = value;
	}

	@JSON(include = true)
	public Boolean getIsAdHoc() {
		return _isAdHoc;
	}

	public void setIsAdHoc(Boolean value) {
		requestUpload(_isAdHoc, value);
		_isAdHoc = value;
	}

	@JSON(include = true)
	public SfaDate getValidTo() {
		return _validTo;
	}

	public void setValidTo(SfaDate value) {
		requestUpload(_validTo, value);
		_validTo = value;
	}

	@JSON(include = true)
	public java.util.Date getCreatedDate() {
		return _createdDate;
	}

	public void setCreatedDate(java.util.Date value) {
		requestUpload(_createdDate, value);
		_createdDate = value;
	}

	@JSON(include = true)
	public Integer getPlannedDuration() {
		return _plannedDuration;
	}

	public void setPlannedDuration(Integer value) {
		requestUpload(_plannedDuration, value);
		_plannedDuration = value;
	}

	@JSON(include = true)
	public UUID getAcquisitionResultReasonId() {
		return _acquisitionResultReasonId;
	}
	/**
	 * Writes the acquisition result reason column; a null reason clears it.
	 */
	public void setAcquisitionFailureReason(AcquisitionResultReason reason) {
        UUID reasonId = reason == null ? null : reason.getId();
        requestUpload(this._acquisitionResultReasonId, reasonId);
        this._acquisitionResultReasonId = reason != null ? reason.getId() : null;
    }

	public void setAcquisitionResultReasonId(UUID value) {
		requestUpload(_acquisitionResultReasonId, value);
		_acquisitionResultReasonId = value;
	}

	@JSON(include = false)
	public AcquisitionResultReason getAcquisitionFailureReason() {
		return this.getDao(AcquisitionResultReason.class).load(_acquisitionResultReasonId);
	}

	@JSON(include = true)
	public Boolean getIsEfficient() {
		return _isEfficient;
	}

	@JSON(include = false)
	public boolean getIsEfficientPassNull() {
		return _isEfficient == null ? true : _isEfficient;
	}

	public void setIsEfficient(Boolean value) {
		requestUpload(_isEfficient, value);
		_isEfficient = value;
	}

	@JSON(include = true)
	public Integer getPlannedPosition() {
		return _plannedPosition;
	}

	public void setPlannedPosition(Integer value) {
		requestUpload(_plannedPosition, value);
		_plannedPosition = value;
	}

	@JSON(include = true)
	public AcquisitionResultReasonType getAcquisitionResultReasonType() {
		return _acquisitionResultReasonType;
	}

	public void setAcquisitionResultReasonType(AcquisitionResultReasonType value) {
		requestUpload(_acquisitionResultReasonType, value);
		_acquisitionResultReasonType = value;
	}

	@JSON(include = true)
	public UUID getActivityCancelationReasonId() {
		return this._activityCancelationReasonId;
	}

	@JSON(include = false)
	public ActivityCancelationReason getActivityCancelationReason() {
		return this.getDao(ActivityCancelationReason.class).load(_activityCancelationReasonId);
	}

	public void setActivityCancelationReasonId(UUID value) {
		requestUpload(this._activityCancelationReasonId, value);
		this._activityCancelationReasonId = value;
	}
	
	@JSON(include = false)
	public EntityCollection<SecondaryPlacementInstance> getSecondaryPlacementInstances(){
		SecondaryPlacementInstanceFilter rf = new SecondaryPlacementInstanceFilter();
		rf.state = EntityState.Active;
		rf.activityUid = this.getId();
		return new EntityCollection<SecondaryPlacementInstance>(getDao(SecondaryPlacementInstance.class), rf);
	}
	
	@JSON(include = false)
	public SecondaryPlacementCollection getSecondaryPlacements(DisplayItemsType type){
		SecondaryPlacementFilter rf = new SecondaryPlacementFilter();
		rf.state = EntityState.Active;
		switch(type){
		case ACTUAL:
			rf.actualDate = this.getRealizationDate();
			break;
		case UPCOMING:
			rf.futureFromDate = this.getRealizationDate();
			break;
		case ALL:
			rf.date = this.getRealizationDate();
			break;
		}
		rf.customerIdInScope = getCustomerId();
		rf.areaId = this.getAreaId();
		
		return new SecondaryPlacementCollection(rf);
	}

    @JSON(include = false)
    public SecondaryPlacement getSecondaryPlacementTemplate() {
        if (!secondaryPlacementTemplateCacheLoaded) {
            final SecondaryPlacementFilter rf = new SecondaryPlacementFilter();
            rf.state = EntityState.Active;
            rf.date = this.getRealizationDate();
            rf.customerIdInScope = getCustomerId();
            rf.areaId = this.getAreaId();
            rf.origin = SecondaryPlacementOrigin.TEMPLATE;
            rf.includingTemplates = true;

            List<SecondaryPlacement> list = SfaApp.getInstance().getDao(SecondaryPlacement.class).getByFilter(rf);
            this.secondaryPlacementTemplateCache = list.size() > 0 ? list.get(0) : null;
            this.secondaryPlacementTemplateCacheLoaded = true;
        }
        return this.secondaryPlacementTemplateCache;
    }

	@JSON(include = false)
	public EntityCollection<ActivityQuestionnaire> getActivityQuestionnaires() {
		// Without a related entity the filter does not restrict by related entity, so every
		// questionnaire of the activity matches.
		return this.getActivityQuestionnaires(null);
	}

	@JSON(include = false)
	public EntityCollection<ActivityQuestionnaire> getActivityQuestionnaires(
			SfaEntity relatedEntity) {
		final ActivityQuestionnaireFilter rf = new ActivityQuestionnaireFilter();
		rf.activityId = this.getId();
		// With a related entity, both its server type and its id must match.
		if (relatedEntity != null) {
			rf.relatedEntityType = relatedEntity.getServerType();
			rf.relatedEntityId = relatedEntity.getId();
		}
		return new EntityCollection<ActivityQuestionnaire>(
				this.getDao(ActivityQuestionnaire.class), rf);
	}

	@JSON(include = false)
	public EntityCollection<PromoActionInstance> getPromoActionInstaces() {
		final PromoActionInstanceFilter ff = new PromoActionInstanceFilter();
		ff.state = EntityState.Active;
		ff.activityId = this.getId();

		final EntityCollection<PromoActionInstance> promoActionInstances = new EntityCollection<PromoActionInstance>(
				this.getDao(PromoActionInstance.class), ff);
		// Sorting in place requires EntityCollection to be a mutable List. The order comes from
		// PromoActionInstance.validFromToComparator.
		Collections.sort(promoActionInstances,
				PromoActionInstance.validFromToComparator);
		return promoActionInstances;
	}

	@JSON(include = false)
	public EntityCollection<ActivityInventory> getActivityInventories() {
		ActivityInventoryFilter rf = new ActivityInventoryFilter();
		rf.activityId = this.getId();
		// Canceled inventories are left out.
		rf.includeCanceled = false;
		return new EntityCollection<ActivityInventory>(
				getDao(ActivityInventory.class), rf);
	}

	@JSON(include = false)
	public EntityCollection<ActivityStoreCheck> getActivityStoreChecks() {
		final ActivityStoreCheckFilter sf = new ActivityStoreCheckFilter();
		sf.state = EntityState.Active;
		sf.activityId = this.getId();

		final EntityCollection<ActivityStoreCheck> activityStoreChecks = new EntityCollection<ActivityStoreCheck>(
				this.getDao(ActivityStoreCheck.class), sf);
		// Sorted by the checked date through ActivityStoreCheck.checkedDateComparator.
		Collections.sort(activityStoreChecks,
				ActivityStoreCheck.checkedDateComparator);
		return activityStoreChecks;
	}

	@JSON(include = false)
	public EntityCollection<ActivityBusinessTarget> getActivityTargets() {
		final ActivityBusinessTargetFilter sf = new ActivityBusinessTargetFilter();
		sf.activityId = this.getId();
		sf.state = EntityState.Active;

		final EntityCollection<ActivityBusinessTarget> collection = new EntityCollection<ActivityBusinessTarget>(
				this.getDao(ActivityBusinessTarget.class), sf);

		return collection;
	}
	
	@JSON(include = false)
    public boolean canBeSetIneffective() {
		if (!(this._state == ActivityState.STARTED)) {
			return false;
		}
        if (this.getTypeId().equals(ActivityTypes.ACQUISITION_VISIT)) {
            return false;
        }
        return this._isEfficient == null ? true : false;
    }

	@JSON(include = false)
	public Order getOrder(OrderType type, boolean createIfDontExists) throws Exception {
		if (_orders == null) {
			_orders = new HashMap<>();
		}

		if (_orders.containsKey(type.getId())) {
			return _orders.get(type.getId());
		}

		OrderFilter orderFilter = new OrderFilter();
		orderFilter.activityId = this.getId();
		orderFilter.typeId = type.getId();
		orderFilter.states = Arrays.asList(OrderState.NEW, OrderState.CONFIRMED);
		orderFilter.sorting = OrderFilter.getSortByPlacementDate();

		List<Order> ordersForActivity = this.getDao(Order.class).getByFilter(orderFilter);

		if (ordersForActivity.size() > 0) {
			final Order order = ordersForActivity.get(0);
			_orders.put(type.getId(), order);
			return  order;
		}

		if (createIfDontExists) {
			final Order order = createOrder(type);
			_orders.put(type.getId(), order);
			return order;
		}

		return null;
	}

	public void resetOrdersCache() {
		if (_orders != null) {
		    _orders.clear();
        }
	}

	@JSON(include = false)
	public java.util.Date getRealTime() {
		return this.getRealizationBegin() == null ? this.getPlannedDateTime() : this.getRealizationBegin();
	}

	@JSON(include = true)
	public UUID getInefficiencyReasonId() {
		return this._inefficiencyReasonId;
	}

	/**
	 * Null-safe through getNullableId; the id is computed once for requestUpload and again for the
	 * field.
	 */
	public void setInefficiencyReason(InefficiencyReason inefficiencyReason) {
        UUID inefficiencyReasonId = getNullableId(inefficiencyReason);
        requestUpload(this._inefficiencyReasonId, inefficiencyReasonId);
        this._inefficiencyReasonId = getNullableId(inefficiencyReason);
    }

	@JSON(include = false)
	public InefficiencyReason getInefficiencyReason() {
		return this.getDao(InefficiencyReason.class).load(_inefficiencyReasonId);
	}

    @JSON(include = true)
    public UUID getPlannedByRecurrencyId() {
        return _plannedByRecurrencyId;
    }
    /**
     * Java evaluates arguments left to right, so requestUpload receives the old id first and then
     * the result of the assignment, which is the new id.
     */
    public void setPlannedByRecurrency(ActivityRecurrency recurrency) {
        requestUpload(_plannedByRecurrencyId, _plannedByRecurrencyId = getNullableId(recurrency));
    }
    public void setPlannedByRecurrencyId(UUID value) {
    	 // The field is assigned before requestUpload, so the old value is captured first to still
    	 // pass the previous value.
    	 UUID plannedByRecurrencyId = _plannedByRecurrencyId;
    	_plannedByRecurrencyId = value;
        requestUpload(plannedByRecurrencyId, value);
    }
    @JSON(include = false)
    public ActivityRecurrency getPlannedByRecurrency() {
        return this.getDao(ActivityRecurrency.class).load(_plannedByRecurrencyId);
    }
    @JSON(include = true)
    public boolean getIsRecurrencyOverriden() {
        return _isRecurrencyOverriden;
    }
    public void setIsRecurrencyOverriden(boolean value) {
    	boolean isRecurrencyOverriden = _isRecurrencyOverriden;
    	_isRecurrencyOverriden = value;
        requestUpload(isRecurrencyOverriden, value);
    }

    @JSON(include = true)
    public SfaDecimal getRequestedTimeWindowBegin() {
        return _requestedTimeWindowBegin;
    }

    public void setRequestedTimeWindowBegin(SfaDecimal value) {
        SfaDecimal requestedTimeWindowBegin = _requestedTimeWindowBegin;
        _requestedTimeWindowBegin = value;
        requestUpload(requestedTimeWindowBegin, value);
    }

    @JSON(include = true)
    public SfaDecimal getRequestedTimeWindowEnd() {
        return _requestedTimeWindowEnd;
    }

    public void setRequestedTimeWindowEnd(SfaDecimal value) {
        SfaDecimal requestedTimeWindowEnd = _requestedTimeWindowEnd;
        _requestedTimeWindowEnd = value;
        requestUpload(requestedTimeWindowEnd, value);
    }

    /**
     * Duplicates are not filtered, so a listener added twice is notified twice.
     */
    public void addLocationChangedListener(ILocationChangedListener listener) {
        if (_locationChangedListeners == null) {
            _locationChangedListeners = new ArrayList<>();
        }
        _locationChangedListeners.add(listener);
    }

    /**
     * Dropping the empty list lets notifyLocationChangedListeners return early.
     */
    public void removeLocationChangedListener(ILocationChangedListener listener) {
        if (_locationChangedListeners == null) {
            return;
        }
        _locationChangedListeners.remove(listener);
        if (_locationChangedListeners.size() == 0) {
            _locationChangedListeners = null;
        }
    }

    @JSON(include = true)
    public SfaDecimal getPlannedLongitude() {
        return this._plannedLongitude;
    }
    public void setPlannedLongitude(SfaDecimal value) {
        requestUpload(this._plannedLongitude, value);
        this._plannedLongitude = value;
    }

    @JSON(include = true)
    public SfaDecimal getPlannedLatitude() {
        return this._plannedLatitude;
    }
    public void setPlannedLatitude(SfaDecimal value) {
        requestUpload(this._plannedLatitude, value);
        this._plannedLatitude = value;
    }

    @JSON(include = true)
    public String getPlanningDescription() {
        return this._planningDescription;
    }
    public void setPlanningDescription(String value) {
        requestUpload(this._planningDescription, value);
        this._planningDescription = value;
    }
    
    @JSON(include = true)
    public UUID getUserDayInfoId() {
        return this._userDayInfoId;
    }
    
    @JSON(include = false)
    public UserDayInfo getUserDayInfo() {
    	return this.getDao(UserDayInfo.class).load(_userDayInfoId);
    }

    public void setUserDayInfoId(UUID value) {
    	UUID userDayInfoId = this._userDayInfoId;
        this._userDayInfoId = value;
        requestUpload(userDayInfoId, value);
    }
    
    @JSON(include = true)
    public String getAcquisitionResultDescription() {
    	return this._acquisitionResultDescription;
    }
    
   
	public void setAcquisitionResultDescription(String value) {
		String acquisitionResultDescription = _acquisitionResultDescription;
		_acquisitionResultDescription = value;
		requestUpload(acquisitionResultDescription, value);
	}

	@JSON(include = true)
	public UUID getPlannedByTripTemplateId() {
		return _plannedByTripTemplateId;
	}

	public void setPlannedByTripTemplate(TripTemplate tt) {
		requestUpload(_plannedByTripTemplateId, tt == null ? null : tt.getId());
		_plannedByTripTemplateId = tt != null ? tt.getId() : null;
	}

	public void setPlannedByTripTemplateId(UUID value) {
		requestUpload(_plannedByTripTemplateId, value);
		_plannedByTripTemplateId = value;
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
		setId(UUID.fromString(json.getString("Id")));
		ActivityType activityType = this.getDao(ActivityType.class).load(UUID.fromString(json.getString("TypeId")));

        Customer customer = null;
        if (!json.isNull("CustomerId")) {
            UUID nonNullableCustomerId = UUID.fromString(json.getString("CustomerId"));
            customer = this.getDao(Customer.class).load(nonNullableCustomerId);
        }

		SfaDate realizationDate = JsonUtility.GetSfaDate(json, "RealizationDate", false);
		Date plannedDateTime = JsonUtility.GetDate(json, "PlannedDateTime", true);
		Integer position = JsonUtility.GetInteger(json, "Position", false);
		UUID performedById = JsonUtility.GetUUID(json, "PerformedById",true);
		UUID plannedById = JsonUtility.GetUUID(json, "PlannedById",false);
		UUID typeId = JsonUtility.GetUUID(json, "TypeId",false);
		UUID customerId = JsonUtility.GetUUID(json, "CustomerId",true);
		Date realizationBegin = JsonUtility.GetDate(json, "RealizationBegin", true);
		Date realizationEnd = JsonUtility.GetDate(json, "RealizationEnd", true);
		LocationSourceType locationType = JsonUtility.GetEnum(json, "LocationType", false,
				LocationSourceType.class);
		SfaDecimal longitude = JsonUtility.GetSfaDecimal(json, "Longitude", true);
		SfaDecimal latitude = JsonUtility.GetSfaDecimal(json, "Latitude", true);
		String description = JsonUtility.GetString(json, "Description");
		ActivityState state = JsonUtility.GetEnum(json, "State", false, ActivityState.class);
		UUID areaId = JsonUtility.GetUUID(json, "AreaId", true);
		SfaDecimal locationAccuracy = JsonUtility.GetSfaDecimal(json, "LocationAccuracy", true);
		Date gpsDateTime = JsonUtility.GetDate(json, "GpsDateTime",true);
		Boolean isGpsActive = JsonUtility.GetBoolean(json, "IsGpsActive",true);
		UUID scenarioDefinitionId = JsonUtility.GetUUID(json, "ScenarioDefinitionId", true);
		Boolean isImported = JsonUtility.GetBoolean(json, "IsImported", false);
		Boolean isAdHoc = JsonUtility.GetBoolean(json, "IsAdHoc", false);
		SfaDate validTo = JsonUtility.GetSfaDate(json, "ValidTo", true);
		Date createdDate = JsonUtility.GetDate(json, "CreatedDate", false);
		Integer plannedDuration = JsonUtility.GetInteger(json, "PlannedDuration", true);
		UUID acquisitionResultReasonId = JsonUtility.GetUUID(json, "AcquisitionResultReasonId", true);
		Boolean isEfficient = JsonUtility.GetBoolean(json, "IsEfficient", true);
		Integer plannedPosition = JsonUtility.GetInteger(json, "PlannedPosition", false);
		AcquisitionResultReasonType acquisitionResultReasonType = JsonUtility.GetEnum(
				json, "AcquisitionResultReasonType", false, AcquisitionResultReasonType.class);
		UUID inefficiencyReasonId = JsonUtility.GetUUID(json, "InefficiencyReasonId", true);
		UUID plannedByRecurrencyId = JsonUtility.GetUUID(json, "PlannedByRecurrencyId", true);
		boolean isRecurrencyOverriden = JsonUtility.GetBoolean(json, "IsRecurrencyOverriden", false);
		SfaDecimal requestedTimeWindowBegin = JsonUtility.GetSfaDecimal(json, "RequestedTimeWindowBegin", true);
		SfaDecimal requestedTimeWindowEnd = JsonUtility.GetSfaDecimal(json, "RequestedTimeWindowEnd", true);
        SfaDecimal plannedLatitude = JsonUtility.GetSfaDecimal(json, "PlannedLatitude", true);
        SfaDecimal plannedLongitude = JsonUtility.GetSfaDecimal(json, "PlannedLongitude", true);
        String planningDescription = JsonUtility.GetString(json, "PlanningDescription");
        UUID userDayInfoId = JsonUtility.GetUUID(json, "UserDayInfoId", true);
        UUID activityCancelationReasonId = JsonUtility.GetUUID(json, "ActivityCancelationReasonId", true);   
        
        String acquisitionResultDescription = JsonUtility.GetString(json, "AcquisitionResultDescription");
        UUID plannedByTripTemplateId = JsonUtility.GetUUID(json, "PlannedByTripTemplateId", true);
		
	    // Fields are set through updateProperties, so nothing here is passed to requestUpload.
	    updateProperties( realizationDate,
        plannedDateTime,
        position,
        performedById,
        plannedById,
        typeId,
        customerId,
        realizationBegin,
        realizationEnd,
        locationType,
        longitude,
        latitude,
        description,
        state,
        areaId,
        locationAccuracy,
        gpsDateTime,
        isGpsActive,
        scenarioDefinitionId,
        isImported,
        isAdHoc,
        validTo,
        createdDate,
        plannedDuration,
        acquisitionResultReasonId,
        isEfficient,
        plannedPosition,
        acquisitionResultReasonType,
        customer == null ? "" : customer.getName(),
        customer == null ? "" : customer.getAddressStreet(),
    	customer == null ? "" : customer.getAddressCity(),
        inefficiencyReasonId,
        plannedByRecurrencyId,
        isRecurrencyOverriden,
        requestedTimeWindowBegin,
        requestedTimeWindowEnd,
        plannedLatitude,
        plannedLongitude,
        planningDescription,
        userDayInfoId,
        activityCancelationReasonId,
        acquisitionResultDescription,
        plannedByTripTemplateId);

			// An activity that came from the server is no longer deletable locally, so a later
			// cancel will not request deletion.
			this._canBeDeleted = false;
	}

	/*
	 * Sets all synchronized properties directly, without requesting an upload.
	 */
	public void updateProperties(SfaDate realizationDate,
			Date plannedDateTime, Integer position, UUID performedById,
			UUID plannedById, UUID typeId, UUID customerId,
			Date realizationBegin, Date realizationEnd,
			LocationSourceType locationType, SfaDecimal longitude,
			SfaDecimal latitude, String description,
			ActivityState state, UUID areaId,
			SfaDecimal locationAccuracy, Date gpsDateTime, Boolean isGpsActive,
			UUID scenarioDefinitionId, Boolean isImported,
			Boolean isAdHoc, SfaDate validTo, Date createdDate,
			Integer plannedDuration, UUID acquisitionResultReasonId,
			Boolean isEfficient, Integer plannedPosition,
			AcquisitionResultReasonType acquisitionResultReasonType,
            String customerName, String customerAddressStreet, String customerAddressCity,
			UUID inEffectivityReasonId,
            UUID plannedByRecurrencyId,
            boolean isRecurrencyOverriden,
            SfaDecimal requestedTimeWindowBegin,
            SfaDecimal requestedTimeWindowEnd,
            SfaDecimal plannedLatitude,
            SfaDecimal plannedLongitude,
            String planningDescription,
            UUID userDayInfoId,
            UUID activityCancelationReasonId,
            String acquisitionResultDescription,
            UUID plannedByTripTemplateId) {
		this._realizationDate = realizationDate;
		this._plannedDateTime = plannedDateTime;
		this._position = position;
		this._performedById = performedById;
		this._plannedById = plannedById;
		this._typeId = typeId;
		this._customerId = customerId;
		this._realizationBegin = realizationBegin;
		this._realizationEnd = realizationEnd;
		this._locationType = locationType;
		this._longitude = longitude;
		this._latitude = latitude;
		this._description = description;
		this._state = state;
		this._areaId = areaId;
		this._locationAccuracy = locationAccuracy;
		this._gpsDateTime = gpsDateTime;
		this._isGpsActive = isGpsActive;
		this._scenarioDefinitionId = scenarioDefinitionId;
		this._isImported = isImported;
		this._isAdHoc = isAdHoc;
		this._validTo = validTo;
		this._createdDate = createdDate;
		this._plannedDuration = plannedDuration;
		this._acquisitionResultReasonId = acquisitionResultReasonId;
		this._isEfficient = isEfficient;
		this._plannedPosition = plannedPosition;
		this._acquisitionResultReasonType = acquisitionResultReasonType;
		this._inefficiencyReasonId = inEffectivityReasonId;
        this._plannedByRecurrencyId = plannedByRecurrencyId;
        this._isRecurrencyOverriden = isRecurrencyOverriden;
        this._requestedTimeWindowBegin = requestedTimeWindowBegin;
        this._requestedTimeWindowEnd = requestedTimeWindowEnd;
        this._plannedLatitude = plannedLatitude;
        this._plannedLongitude = plannedLongitude;
        this._planningDescription = planningDescription;
        this._userDayInfoId = userDayInfoId;
        this._activityCancelationReasonId = activityCancelationReasonId;
        this._acquisitionResultDescription = acquisitionResultDescription;
        this._plannedByTripTemplateId = plannedByTripTemplateId;
	}

	@Override
	public void finishUpload() {
		this._canBeDeleted = false;

		setNotChanged();
	}
	
	/**
	 * Starts realization. A REALIZED activity is left as is. The activity becomes non-deletable
	 * even if no scenario is found and the method returns before changing state. The state becomes
	 * STARTED, the start is set to now (which also moves the realization date), the end is
	 * cleared, missing planned coordinates come from the customer, and targets or an acquisition
	 * customer are created. After saving, the day info may get its begin and end times.
	 */
	public void startRealization(UserDayInfoProxy dip) {
        if (this.getState().equals(ActivityState.REALIZED))
            return;

		this._canBeDeleted = false;

        // A stored scenario that is no longer offered by getScenarios is cleared and saved
        // immediately, before any fallback is chosen.
        if (!this.getScenarios().contains(this.getScenarioDefinition())) {
            this.setScenarioDefinition(null);
            this.save();
        }

        Scenario scenario = this.getScenarioDefinition();
        // Fallback: getScenario returns a scenario only when exactly one matches, so zero or
        // several candidates stop the start here.
        if (scenario == null)
            scenario = this.getScenario();

        if (scenario == null)
            return;

        this.setScenarioDefinition(scenario);


        java.util.Date now = new java.util.Date();

        this.setState(ActivityState.STARTED);

        this.setRealizationBegin(now);
        this.setRealizationEnd(null);

        // when any planned coordinate is missing, take both from the customer
        if(this.getCustomer() != null && (this._plannedLatitude == null || this._plannedLatitude.equals(SfaDecimal.ZERO)
                || this._plannedLongitude == null || this._plannedLongitude.equals(SfaDecimal.ZERO))){
        	this.setPlannedLatitude(this.getCustomer().getLatitude());
        	this.setPlannedLongitude(this.getCustomer().getLongitude());
        }

        User performedBy = User.getCurrent();
        if (performedBy != null) {
            this.setPerformedBy(performedBy);
        }
        
        // Targets are created only for scenarios with a targets or summary step, and only if none
        // exist yet.
        if(scenario.contains(ScenarioStepDefinition.TARGETS_STEP) || scenario.contains(ScenarioStepDefinition.SUMMARY_STEP)){
        	createActivityTargets();
        }
        
        // An activity of type EXTRA_WITHOUT_ACTIVITY is marked efficient at once. An acquisition
        // visit without a customer gets a new inactive customer.
        if(this.getTypeId().equals(ActivityTypes.EXTRA_WITHOUT_ACTIVITY)){
        			this.setIsEfficient(true);
        }else if(this.getTypeId().equals(ActivityTypes.ACQUISITION_VISIT)){
			       createAcquisitionCustomer();
        }
        

        // Saved before the day info is touched, so the STARTED state is stored even if the later
        // steps fail.
        this.getDao(ActivitySfa.class).save(this);

        // When the start/end-activity setting is off, starting a visit or acquisition visit sets
        // the day's begin time, but only if it is still empty.
        if (!Setting.useStartEndActivityActionToBeginDay() && dip.getBeginTime() == null && (this.getType().equals(ActivityType.getVisitType()) || this.getType().equals(ActivityType.getAcquisitionVisitType())))
        	dip.setBeginTime(now);

        boolean vanSellingEnabled = ((SfaApp)SfaApp.getInstance()).getSfaConfig().isVanSellingEnabled();
        // Under the same setting, and without van selling, the day is also finished at the same
        // instant each time such a visit starts.
        if (!Setting.useStartEndActivityActionToBeginDay() && !vanSellingEnabled && (this.getType().equals(ActivityType.getVisitType()) || this.getType().equals(ActivityType.getAcquisitionVisitType())))
        	dip.finishDay(now);

        dip.save();

        // Location tracking is re-checked after the state change.
        LocationTrackingUtils.checkAndCorrectLocationTracking(SfaApp.getContext());
    }

    /**
     * Has no effect when already cancelled. A locally created, never-synchronized activity
     * (_canBeDeleted true) is also flagged for deletion. The activity is saved either way.
     */
    public void cancel(UUID activityCancelationReasonId) {
        if (this.getState().equals(ActivityState.CANCELLED))
            return;

        this.setState(ActivityState.CANCELLED);
        this.setActivityCancelationReasonId(activityCancelationReasonId);
        if(this._canBeDeleted)
            setDeleteRequested(true);

        this.getDao(ActivitySfa.class).save(this);
    }

    /**
     * Finishes realization without checking the current state. Steps: set REALIZED and the end
     * time and save; maybe finish the day; update POS data; process new SKU movements and
     * compensations; promote next-time movements; update business request traces; book discounts;
     * refresh scheduling traces; then settle efficiency, customer optimization, caches and the
     * listener.
     */
    public void finishRealization(UserDayInfoProxy dip) {
        java.util.Date now = new java.util.Date();

        this.setState(ActivityState.REALIZED);

        // The end time set here becomes the lastRunDateTime of every scheduling trace below.
        this.setRealizationEnd(now);

        this.getDao(ActivitySfa.class).save(this);

        boolean vanSellingEnabled = ((SfaApp)SfaApp.getInstance()).getSfaConfig().isVanSellingEnabled();
        if (!Setting.useStartEndActivityActionToBeginDay() && !vanSellingEnabled && (this.getType().equals(ActivityType.getVisitType()) || this.getType().equals(ActivityType.getAcquisitionVisitType())))
        	dip.finishDay(now);

        dip.save();

        // POS data of the customer is updated from the issues only when the setting is on.
        // getCustomer must not be null when there are issues.
        if (Setting.updateCustomerPosFromPosIssue()) {
            PosIssueCollection pics = this.getPosIssues();
            if (pics.size() > 0) {
                CustomerPosCollection cpc = getCustomer().getCustomerPosList();
                cpc.updateByPosIssues(pics);
                this.getDao(CustomerPos.class).save(cpc);
            }
        }

		List<SkuMovement> skuMovements = getNotFinishedMovements();
		List<SkuMovement> processedMovements = new ArrayList<>();
		for(SkuMovement skuMovement : skuMovements) {
			// A failing movement is only logged, and the loop continues with the rest. No
			// compensation item is created for that movement.
			try {
				skuMovement.sendMovementToTarget();
				skuMovement.finishAndProceedMovement(new java.util.Date());
				skuMovement.preventUploadOfInvalidItems();
			} catch (SfaException e) {
				e.printStackTrace();
				continue;
			} catch (SQLException e) {
				e.printStackTrace();
				continue;
			}
			processedMovements.add(skuMovement);

			// Only top-level compensation movements (no parent) create a compensation account
			// item.
			if(skuMovement.getPurposeId().equals(SkuStoreItemPurposes.ForCompensation) && skuMovement.getParentId() == null){
                CustomerCompensationAccountItem item = new CustomerCompensationAccountItem();
                item.setType(CustomerCompensationType.COMPENSATION);



                // The sign depends on the reason: a canceling reason books the total price
                // positively, any other reason negatively. For example, a total of 120 under a
                // non-canceling reason gives −120.
                item.setValue((skuMovement.getReason().getIsCanceling() ? SfaDecimal.ONE : SfaDecimal.ONE.negate()).multiply(skuMovement.getTotalPrice()));

                item.setCreateDateTime(new java.util.Date());
                item.setCustomerCompensationAccount(this.getCustomer().getActualCustomerCompensationAccount());
                item.setSkuMovement(skuMovement);
                item.setState(EntityState.Active);
                item.setArea(getArea());

                getDao(CustomerCompensationAccountItem.class).save(item);
            }
		}

		// All processed movements are saved in one batch after the loop, excluding ones whose
		// processing threw.
		getDao(SkuMovement.class).save(processedMovements);

		// FOR_NEXT_TIME movements created in this activity move from NEW to ONGOING and PROMISED.
		// In that state getNextTimeSkuMovements of another activity can find them.
		skuMovements = getCreatedSkuMovementsForNextTime();

		for(SkuMovement skuMovement : skuMovements) {
			skuMovement.setState(SkuMovementState.ONGOING);
			skuMovement.setNextTimeState(SkuMovementNextTimeState.PROMISED);
		}
		getDao(SkuMovement.class).save(skuMovements);


        // Each listed request gets its trace in this activity, with the request's current state,
        // resolution info and comment copied over. Requests created in this activity are not
        // included (joinFromSelfActivity is false).
        List<BusinessRequest> requests = getBusinessRequests(false);
        for (BusinessRequest request : requests) {
            final BusinessRequestTrace businessRequestTrace = this.findOrCreateRequestTrace(request);
            businessRequestTrace.setRequestState(request.getState());
            businessRequestTrace.setResolutionInfo(request.getResolutionInfo());
            businessRequestTrace.setResolutionComment(request.getResolutionComment());
            this.getDao(BusinessRequestTrace.class).save(businessRequestTrace);
        }

        // Each active discount created in this activity books a DISCOUNT item, with its total,
        // into the customer's current compensation account.
        List<CustomerCompensationDiscount> discountItems = getDiscountItems(true);
        for (CustomerCompensationDiscount discountItem : discountItems) {
            CustomerCompensationAccountItem item = new CustomerCompensationAccountItem();
            item.setType(CustomerCompensationType.DISCOUNT);
            item.setValue(discountItem.getTotalDiscount());
            item.setCreateDateTime(new java.util.Date());
            item.setCustomerCompensationAccount(this.getCustomer().getActualCustomerCompensationAccount());
            item.setCustomerCompensationDiscount(discountItem);
            item.setState(EntityState.Active);
            item.setArea(getArea());

            getDao(CustomerCompensationAccountItem.class).save(item);
        }

        // Instances without a placement uid are skipped because the trace needs a parent
        // placement.
        for (SecondaryPlacementInstance instance : getSecondaryPlacementInstances()) {
            if(instance.getSecondaryPlacementUid() == null)
            	continue;
            
            SchedulingTriggerSfaTrace trace = this.findOrCreateSchedulingTriggerSfaTrace(instance.getSecondaryPlacement());
            trace.setLastRunDateTime(this.getRealizationEnd());
            trace.save();
        }

        for (PromoActionInstance promoActionInstance : getPromoActionInstaces()) {
            SchedulingTriggerSfaTrace trace = this.findOrCreateSchedulingTriggerSfaTrace(promoActionInstance.getPromoAction());
            trace.setLastRunDateTime(this.getRealizationEnd());
            trace.save();
        }

        for(ActivityStoreCheck storeCheck : getActivityStoreChecks()){
            SchedulingTriggerSfaTrace trace = this.findOrCreateSchedulingTriggerSfaTrace(storeCheck.getStoreCheck());
            trace.setLastRunDateTime(this.getRealizationEnd());
            trace.save();
        }

        for(ActivityBusinessTarget businessTarget : getActivityTargets()){
            SchedulingTriggerSfaTrace trace = this.findOrCreateSchedulingTriggerSfaTrace(businessTarget.getBusinessTarget());
            trace.setLastRunDateTime(this.getRealizationEnd());
            trace.save();
        }

        // update scheduling traces of completed questionnaires
        for (ActivityQuestionnaire aq : getActivityQuestionnaires()) {
            if (aq.getCompletionState().equals(ActivityQuestionnaireCompletionState.COMPLETED)) {
                SfaEntity relatedItem = null;
                if (aq.getRelatedEntityId() != null) {
                    // The DAO is chosen by the related entity's type, since questionnaires can
                    // relate to different entity classes.
                    relatedItem = this.getDao(aq.getRelatedEntityType())
                            .load(aq.getRelatedEntityId());
                }
                // remap activity inventory items to their inventory
                if (relatedItem instanceof ActivityInventoryItem) {
                    relatedItem = ((ActivityInventoryItem) relatedItem)
                            .getActivityInventory().getInventory();
                }

                SchedulingTriggerSfaTrace trace = this.findOrCreateSchedulingTriggerSfaTrace(aq.getQuestionnaire(), relatedItem, null);
                trace.setLastRunDateTime(this.getRealizationEnd());
                trace.save();
            }
        }

        for (ActivityInventory activityInventory : getActivityInventories()) {
            if (activityInventory.getInventoryId() != null && activityInventory.getState().equals(ActivityInventoryState.FINISHED)) {
                // Only finished inventories with an inventory id count. Personal inventories get a
                // trace per current user, others one shared trace.
                SchedulingTriggerSfaTrace trace = this.findOrCreateSchedulingTriggerSfaTrace(activityInventory.getInventory(), null, activityInventory.getInventory().isPersonal() ? User.getCurrent() : null);
                trace.setLastRunDateTime(this.getRealizationEnd());
                trace.save();
            }
        }
		
		
		// if activity is not efficient, then close activity
		if(this.getIsEfficient() != null && !this.getIsEfficient()){
			if (_realizationListener != null) {
				_realizationListener.onCloseRequired();
			}
			return;
		}

		// Undecided efficiency becomes efficient and is saved.
		if (this.getIsEfficient() == null) {
			this.setIsEfficient(true);
			this.save();
		}
        if (ActivityTypes.VISIT.equals(getTypeId())) {
            // update last activity stored on customer via customer optimization child
            final ICustomerOptimization customerOptimization = getCustomer().getOptimization();
            if (customerOptimization != null) {
                if (getIsEfficient() != null && getIsEfficient() && getScenarioDefinition() != null && getScenarioDefinition().getUpdateCustomerLastRealizedActivity()){
                    // The last activity date only moves forward. For example, a stored date later
                    // than this realization date is kept, while the last activity id is replaced
                    // either way.
                    if (customerOptimization.getLastActivityDateForList() == null || customerOptimization.getLastActivityDateForList().before(getRealizationDate().toDate()))
                        customerOptimization.setLastActivityDateForList(getRealizationDate().toDate());
                    customerOptimization.setLastActivityForListId(getId());
                    save();
                }
            }
        }

		// Clears the DAO caches so that later reads see the records saved above.
		SfaApp.getInstance().getDaoManager().clearCache();

		// Reached only for efficient activities; the inefficient branch notified the listener
		// earlier.
		if (_realizationListener != null) {
			_realizationListener.onCloseRequired();
		}

		LocationTrackingUtils.checkAndCorrectLocationTracking(SfaApp.getContext());
    }

    /**
     * Returns true when the scenario has a targets or summary step and target creation was run,
     * even if no targets were added.
     */
    public boolean createActivityTargetsAfterSuccesAcquisition(){
    	if(getScenarioDefinitionId() != null){
    		if(getScenarioDefinition().contains(ScenarioStepDefinition.TARGETS_STEP) || getScenarioDefinition().contains(ScenarioStepDefinition.SUMMARY_STEP)){
    			createActivityTargets();

    			return true;
    		}
    	}

    	return false;
    }
    
	/**
	 * Does nothing when active targets already exist or there is no customer, so it can safely run
	 * again. New targets come from the customer's business targets for this area and are saved in
	 * one call.
	 */
	private void createActivityTargets() {
		EntityCollection<ActivityBusinessTarget> activityTargets = getActivityTargets();
		if (activityTargets.size() <= 0 && getCustomer() != null) {
			for (BusinessTarget t : getCustomer().getBusinesssTargets(true, this.getAreaId())) {
				activityTargets.add(new ActivityBusinessTarget(this, t));
			}
			this.getDao(ActivityBusinessTarget.class).save(activityTargets);
		}
	}

    // aquisiton activity
    private void createAcquisitionCustomer() {
		// Does nothing when the activity already has a customer.
		if (getCustomer() != null)
			return;

        // The new customer is created inactive and saved before its compensation account for the
        // current year, its customer area and its store are created from it. It is then linked to
        // the activity, which is saved.
        Customer customer = new Customer(true);
        customer.setState(CustomerState.INACTIVE);
        customer.save();

        // create customer compensation acount
        customer.CreateCompensationAccount(DateUtils.getTodayCalendar().get(Calendar.YEAR));

        // create customer area
        customer.createCustomerArea();
        
        // create customer store
        SkuStore.createForCustomer(customer);
        
        // link customer to activity
        setCustomer(customer);

        getDao(ActivitySfa.class).save(this);
    }

	/**
	 * Hook called after the order defaults are set and before the order is saved, so a subclass
	 * can adjust the new order.
	 */
	protected void createOrder2(Order newOrder) {
		// hook for subclasses
	}


	/**
	 * Creates and saves a NEW order of the given type for the current user. Distributor and
	 * payment mode come from the customer when there is one. The info type id is resolved by
	 * DefaultOrderInfoTypeId from the type id and this area id. The created order is not put into
	 * the getOrder cache here.
	 */
	public Order createOrder(OrderType type) throws Exception {
		Value<UUID> infoTypeId = new DefaultOrderInfoTypeId(
				type::getId, this::getAreaId);

		final Order newOrder = new Order(User.getCurrent(), this);
		newOrder.setRequestedProcessingDate(SfaDate.getToday());
		newOrder.setDistributorId(getCustomer() != null && getCustomer().getDistributor() != null ? getCustomer().getDistributor().getId() : null);
		newOrder.setPaymentModeId(getCustomer() != null ? getCustomer().getPaymentModeId() : null);
		newOrder.setAreaId(getAreaId());
		newOrder.setInfoTypeId(infoTypeId.value());
		newOrder.setPlacementDate(new java.util.Date());
		newOrder.setState(OrderState.NEW);
		newOrder.setType(type);
		newOrder.requestUpload();

        createOrder2(newOrder);

		this.getDao(Order.class).save(newOrder);
		return newOrder;
	}

	/**
	 * Unlike getOrder, it also returns REALIZED and PROPOSAL orders, and it is not cached.
	 */
	public List<Order> getOrders() {
		final OrderFilter orderFilter = new OrderFilter();
		orderFilter.activityId = this.getId();
		orderFilter.states = Arrays.asList(OrderState.NEW, OrderState.CONFIRMED, OrderState.REALIZED, OrderState.PROPOSAL);
		return this.getDao(Order.class).getByFilter(orderFilter);
	}

	/**
	 * Reschedules the activity in memory; nothing is saved here. The order matters:
	 * setRealizationDate runs first, and setRealizationBegin, when a start exists, then moves the
	 * realization date to the day of the new planned time if that time is not null.
	 */
	public void updateDetails(String description, SfaDate plannedDate, Date plannedDateTimeNew, SfaTime serviceWindowFrom, SfaTime serviceWindowTo, Scenario scenario, Integer duration) {
		this.setDescription(description);

		this.setPlannedDateTime(plannedDateTimeNew);
		this.setRealizationDate(plannedDate);

		// getOrCreate may create the day info for the new date; its id replaces the old one.
		UserDayInfo udi = UserDayInfoProxy.getOrCreate(plannedDate).getDayInfo(this.getTenant());
		setUserDayInfoId(getNullableId(udi));

		this.setPlannedDuration(duration);
		if (this.getRealizationBegin() != null)
			this.setRealizationBegin(plannedDateTimeNew);
		// An existing end is shifted to the planned time plus the duration in minutes, for example
		// 09:00 plus 45 gives 09:45. If either value is missing, the end is cleared.
		if (this.getRealizationEnd() != null)
			this.setRealizationEnd((plannedDateTimeNew != null && duration != null) ? DateUtils.addMinutes(plannedDateTimeNew, duration) : null);

		this.setRequestedTimeWindowBegin(serviceWindowFrom == null ? null : new SfaDecimal(serviceWindowFrom.toInt()));
        this.setRequestedTimeWindowEnd(serviceWindowTo == null ? null : new SfaDecimal(serviceWindowTo.toInt()));
        this.setScenarioDefinition(scenario);
	}

	/**
	 * Copies an Android fix into the activity, going through Double.toString so that SfaDecimal
	 * gets the location scale. The source type changes only for the network or GPS provider.
	 * Accuracy is set only when the fix has one. Listeners are notified after all fields are
	 * updated; the activity is not saved.
	 */
	public void setLocation(LocationManager locationManager, Location location){
        this.setLatitude(new SfaDecimal(Double.toString(location.getLatitude()), SfaDecimal.DEFAULT_SCALE_FOR_LOCATION));
        this.setLongitude(new SfaDecimal(Double.toString(location.getLongitude()), SfaDecimal.DEFAULT_SCALE_FOR_LOCATION));
        this.setGpsDateTime(new java.util.Date(location.getTime()));

        if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER))
            this.setLocationType(LocationSourceType.NETWORK);
        else if (location.getProvider().equals(LocationManager.GPS_PROVIDER))
            this.setLocationType(LocationSourceType.GPS);

        if (location.hasAccuracy()) {
            this.setLocationAccuracy(new SfaDecimal(Double.toString(location.getAccuracy())));
        }

        // Records whether the GPS provider is enabled at this moment, regardless of which provider
        // produced the fix.
        this.setIsGpsActive(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));

        notifyLocationChangedListeners(location);
    }

    private void notifyLocationChangedListeners(Location location) {
        if (_locationChangedListeners == null) {
            return;
        }

        for (ILocationChangedListener listener : _locationChangedListeners) {
            listener.onLocationChange(location);
        }
    }

	/**
	 * Copies the activity's location source and coordinates to the customer and saves the
	 * customer. The activity must have a customer.
	 */
	public void updateCustomerLocation(){
		Customer customer = this.getCustomer();
		customer.setLocationSource(this.getLocationType());
		customer.setLatitude(this.getLatitude());
		customer.setLongitude(this.getLongitude());
		
		this.getDao(Customer.class).save(customer);		
	}
	
	/**
	 * Counts questionnaires from allHeaders that are not finished, that load, that are mandatory
	 * and that can be answered for this activity. For example, with headers A, B and C, where A is
	 * finished, B is mandatory and answerable and C is optional, the count is 1.
	 */
	public int getUnfinishedQuestionnaireCount(HashSet<UUID> finishedQuestionnaires, HashSet<UUID> allHeaders){
		int count = 0;
		for(UUID questionnaireId : allHeaders){
			if(finishedQuestionnaires.contains(questionnaireId))
				continue;

			Questionnaire questionnaire = this.getDao(Questionnaire.class).load(questionnaireId);

			if(questionnaire != null && questionnaire.isMandatory()){
				if(questionnaire.canBeAnswered(this))
					count++;
			}
		}

		return count;
	}

	@JSON(include = false)
	public PosIssueCollection getPosIssues(){
	    if (this.getRealizationBegin() == null)
	        return new PosIssueCollection();

		PosIssueFilter pif = new PosIssueFilter();
		pif.state = EntityState.Active;
		pif.activityId = this.getId();

		PosIssueCollection issues = new PosIssueCollection(pif);
		return issues;
	}
	
	@JSON(include = false)
	public boolean isReadOnlyRealization(){
        return this._state != ActivityState.STARTED;
    }

    @JSON(include = false)
    public boolean isAllowedChangeOfIssues(){
	    return !this.isReadOnlyRealization();
    }

	@JSON(include = false)
	public Boolean IsRealized(){
		return this.getState() == ActivityState.REALIZED;
	}

	@JSON(include = false)
	public Boolean isStarted(){
		return this.getState() == ActivityState.STARTED;
	}

	@JSON(include = false)
	public List<BusinessRequest> getBusinessRequests(boolean joinFromSelfActivity) {
		List<BusinessRequest> requests = new ArrayList<>();

		if (this.getCustomerId() == null)
			return requests;

		final BusinessRequestFilter brf = new BusinessRequestFilter();
        brf.state = BusinessRequestState.OPEN;
		brf.customerId = this.getCustomerId();
        brf.notCreatedInActivityId = this.getId();
		brf.orgUnitId = this.getAreaId();

		requests.addAll(this.getDao(BusinessRequest.class).getByFilter(brf));

		// The second query keeps the customer, area and not-created-here conditions and only drops
		// the OPEN state restriction.
		brf.state = null;
		brf.evaluatedInActivity = this.getId();
		for (BusinessRequest br : this.getDao(BusinessRequest.class).getByFilter(brf)) {
		    if (!requests.contains(br) && br.getState() != BusinessRequestState.CANCELED)
		        requests.add(br);
        }

		Collections.sort(requests, BusinessRequest.NAME_COMPARATOR);

		if (joinFromSelfActivity) {
            // For the self-created requests, the area, evaluation and not-created-here conditions
            // are cleared, leaving customer and creating activity.
            brf.orgUnitId = null;
            brf.evaluatedInActivity = null;
            brf.notCreatedInActivityId = null;
		    brf.createdInActivityId = this.getId();

            requests.addAll(this.getDao(BusinessRequest.class).getByFilter(brf));
        }

		return requests;
	}

	@JSON(include = false)
	public List<BusinessRequest> getBusinessRequestsForNextTimeOnly() {
		final List<BusinessRequest> requests = new ArrayList<>();

		if (this.getCustomerId() == null)
			return requests;

		final BusinessRequestFilter brf = new BusinessRequestFilter();
		brf.customerId = this.getCustomerId();
		brf.createdInActivityId = this.getId();

		return this.getDao(BusinessRequest.class).getByFilter(brf);
	}

	@JSON(include = false)
	public Scenario getScenario(){
		if (this.getTypeId().equals(ActivityTypes.VISIT)) {
			List<Scenario> scenarios = getCustomer().getScenarios(ActivityTypes.VISIT, this.getAreaId());
			if (scenarios.size() == 1)
				return scenarios.get(0);
		} else if (this.getTypeId().equals(ActivityTypes.EXTRA_WITHOUT_ACTIVITY)) {
			List<Scenario> scenarios = getCustomer().getScenarios(ActivityTypes.EXTRA_WITHOUT_ACTIVITY, this.getAreaId());
			if (scenarios.size() == 1)
				return scenarios.get(0);
		} else if(this.getTypeId().equals(ActivityTypes.ACQUISITION_VISIT)){
	        ScenarioFilter sf = new ScenarioFilter();
	        sf.state = ScenarioState.ACTIVE;
            sf.enableRealizationOnMobileClient = true;
	        sf.relatedActivityTypeId = ActivityType.getAcquisitionVisitType().getId();
	        List<Scenario> scenarios = this.getDao(Scenario.class).getByFilter(sf);
			if (scenarios.size() == 1)
				return scenarios.get(0);
		} else {
			ScenarioFilter sf = new ScenarioFilter();
			sf.state = ScenarioState.ACTIVE;
			sf.enableRealizationOnMobileClient = true;
			sf.relatedActivityTypeId = this.getTypeId();
			List<Scenario> scenarios = this.getDao(Scenario.class).getByFilter(sf);
			if (scenarios.size() == 1)
				return scenarios.get(0);
		}
		return null;
	}

	@JSON(include = false)
	public List<Scenario> getScenarios(){
		ScenarioFilter sf = new ScenarioFilter();
		sf.state = ScenarioState.ACTIVE;
		sf.enableRealizationOnMobileClient = true;
		sf.relatedActivityTypeId = this.getTypeId();
		sf.customerIdInScope = this.getCustomerId();

		if(this.getAreaId() == null)
		    sf.assignedToAreasId = new ListOf<>(new Mapped<OrgUnit, UUID>(OrgUnit::getId, new OwnedAreas()));
		else {
		    sf.assignedToAreasId = new ArrayList<>();
            sf.assignedToAreasId.add(this.getAreaId());
        }

		List<Scenario> scenarios = this.getDao(Scenario.class).getByFilter(sf);
		return scenarios;
	}

	/**
	 * Builds the listing caches once per instance. Without a customer the sets and maps stay empty
	 * and the required listing null. The required listing is the first mandatory catalogue. For
	 * colors and custom numbers, the first catalogue listing an SKU wins, in the order given by
	 * getSkuCatalogues.
	 */
	private void initListings() {
		if (this._requiredSkus != null)
			return;

		this._requiredSkus = new HashSet<>();
		this._recommendedSkus = new HashSet<>();

        this._skuColorsByCatalog = new HashMap<>();
        this._skuCustomNumberByCatalog = new HashMap<>();

		Customer customer = this.getCustomer();

		if (customer == null)
			return;

		List<SkuCatalogue> catalogues = customer.getSkuCatalogues();

		this._requiredListing = null;
		for (SkuCatalogue catalogue : catalogues) {
			if (catalogue.getType().equals(SkuCatalogueType.MANDATORY_LISTING)) {
				if (this._requiredListing == null)
					this._requiredListing = catalogue.getId();

                final SkuCatalogueItemFilter sf = new SkuCatalogueItemFilter();
                sf.skuCatalogueUid = catalogue.getId();
                sf.state = EntityState.Active;
                sf.validForDate = SfaDate.getToday();

                for (SkuCatalogueItem scg : this.getDao(SkuCatalogueItem.class).getByFilter(sf)) {
					if (!this._requiredSkus.contains(scg.getSkuUid()))
                        this._requiredSkus.add(scg.getSkuUid());
				}
			} else if (catalogue.getType().equals(SkuCatalogueType.RECOMMENDED_LISTING)) {
				final SkuCatalogueItemFilter sf = new SkuCatalogueItemFilter();
				sf.skuCatalogueUid = catalogue.getId();
				sf.state = EntityState.Active;
				sf.validForDate = SfaDate.getToday();

				for (SkuCatalogueItem scg : getDao(SkuCatalogueItem.class).getByFilter(sf)) {
					if (!this._recommendedSkus.contains(scg.getSkuUid()))
                        this._recommendedSkus.add(scg.getSkuUid());
				}
			}

            // Runs for every catalogue type, so mandatory and recommended catalogues are queried a
            // second time here to collect colors and custom numbers.
            final SkuCatalogueItemFilter sf = new SkuCatalogueItemFilter();
            sf.skuCatalogueUid = catalogue.getId();
            sf.state = EntityState.Active;
            sf.validForDate = SfaDate.getToday();

            for (SkuCatalogueItem scg : this.getDao(SkuCatalogueItem.class).getByFilter(sf)) {
                if (!this._skuColorsByCatalog.containsKey(scg.getSkuUid())) {
                    this._skuColorsByCatalog.put(scg.getSkuUid(), catalogue.getColor());
                    this._skuCustomNumberByCatalog.put(scg.getSkuUid(), scg.getCustomNumber());
                }
            }
		}
	}

	@JSON(include = false)
	public Set<UUID> getRequiredSkus() {
		// Each of these getters returns the cached collection itself, so changes made by a caller
		// change the cache.
		this.initListings();
		return this._requiredSkus;
	}

	@JSON(include = false)
	public Set<UUID> getRecommendedSkus() {
		this.initListings();
		return this._recommendedSkus;
	}
	
	@JSON(include = false)
	public UUID getRequiredListing() {
		this.initListings();
		return this._requiredListing;
	}

	@JSON(include = false)
	public HashMap<UUID, String> getSkuColorsByCatalog() {
		this.initListings();
		return this._skuColorsByCatalog;
	}

	@JSON(include = false)
	public HashMap<UUID, String> getSkuCustomNumberByCatalog() {
		this.initListings();
		return this._skuCustomNumberByCatalog;
	}

	/**
	 * Receives onCloseRequired from finishRealization and abortRealization, and onAbortRequested
	 * from requestAbortRealization. It is not persisted.
	 */
	private RealizationListener _realizationListener;

	@JSON(include = false)
	public RealizationListener getRealizationListener() {
		return this._realizationListener;
	}

	public void setRealizationListener(RealizationListener realizationListener) {
		this._realizationListener = realizationListener;
	}

	/**
	 * Only asks the listener; the activity's state is not changed.
	 */
	public void requestAbortRealization() {
		if (this._realizationListener != null)
			this._realizationListener.onAbortRequested();
	}

	/**
	 * Asks the listener to close without changing state or saving.
	 */
	public void abortRealization() {
		
		if (this._realizationListener != null)
			this._realizationListener.onCloseRequired();
	}

	@JSON(include = false)
    public List<SkuMovementItem> getSkuMovementItems(){
		SkuMovementItemFilter smif = new SkuMovementItemFilter();
		smif.CreatedInActivityId = this.getId();

		return this.getDao(SkuMovementItem.class).getByFilter(smif);
	}

	@JSON(include = false)
    public List<SkuMovement> getSkuMovements(UUID parentId){
		SkuMovementFilter smf = new SkuMovementFilter();
		if(parentId == null)
			smf.CreatedInActivityId = this.getId();
		else
			smf.parentId = parentId;

		return this.getDao(SkuMovement.class).getByFilter(smf);
	}
	
	@JSON(include = false)
	public List<SkuMovement> getNextTimeSkuMovements() {
		SkuMovementFilter smf = new SkuMovementFilter();
		smf.ExcludeCreatedInActivityId = this.getId();
		smf.Type = SkuMovementType.FOR_NEXT_TIME;
		smf.State = SkuMovementState.ONGOING;
		smf.NextTimeState = SkuMovementNextTimeState.PROMISED;

		return this.getDao(SkuMovement.class).getByFilter(smf);
	}

	@JSON(include = false)
	public List<SkuMovement> getNotFinishedMovements() {
		SkuMovementFilter skuMovementFilter = new SkuMovementFilter();
		skuMovementFilter.CreatedInActivityId = this.getId();
		skuMovementFilter.Type = SkuMovementType.MOVEMENT;
		skuMovementFilter.State = SkuMovementState.NEW;
		
		return this.getDao(SkuMovement.class).getByFilter(skuMovementFilter);
	}
	
	@JSON(include = false)
	public List<SkuMovement> getCreatedSkuMovementsForNextTime() {
		SkuMovementFilter smf = new SkuMovementFilter();
		smf.CreatedInActivityId = this.getId();
		smf.Type = SkuMovementType.FOR_NEXT_TIME;
		smf.State = SkuMovementState.NEW;

		return this.getDao(SkuMovement.class).getByFilter(smf);
	}

	@JSON(include = false)
	public List<SkuMovement> getTransformedForNextTimeToMovements() {
		SkuMovementFilter skuMovementFilter = new SkuMovementFilter();
		skuMovementFilter.Type = SkuMovementType.FOR_NEXT_TIME;
		skuMovementFilter.NextTimeState = SkuMovementNextTimeState.PROMISED;
		
		return this.getDao(SkuMovement.class).getByFilter(skuMovementFilter);
	}

	@JSON(include = false)
	public boolean isGPSPositionNeeded() {
		ActivityType type = this.getType();
		if (type == null) {
			return false;
		}

		return type.getId().equals(ActivityTypes.VISIT)
				|| type.getId().equals(ActivityTypes.FIRM_MEETING)
				|| type.getId().equals(ActivityTypes.SERVICE)
				|| type.getId().equals(ActivityTypes.TRAINING);
	}
	
	/**
	 * Returns true, after showing a toast, when the activity must not be started. Started or
	 * realized activities never conflict. When the setting requires it and the type needs a
	 * started workday, today's day info must allow a visit. When parallel realization is disabled,
	 * another STARTED activity of the current user on the same day blocks the start.
	 */
	public static boolean hasConflictingActivity(ActivitySfa activity, UserDayInfoProxy dip, Context context){
		 if(activity.getState().equals(ActivityState.REALIZED))
    		 return false;
		 
    	 if(activity.getState().equals(ActivityState.STARTED))
    		 return false;
    	 
    	 if(Setting.useStartEndActivityActionToBeginDay() && activity.getType().getWorkdayMustBeStarted()){
    		 UserDayInfoFilter filter = new UserDayInfoFilter();
    		 filter.date = SfaDate.getToday();
    		 filter.state = EntityState.Active;
    		 // Only one row is needed; singleOrNull gives null when today has no day info.
    		 filter.limitRows = 1L;
    		
    		 UserDayInfo dayInfo = new EntityCollection<UserDayInfo>(SfaApp.getInstance().getDao(UserDayInfo.class), filter).singleOrNull();
    		 if(dayInfo == null || !ActivityAction.canRealizeVisit(dayInfo)){
    			 ScreenUtils.showToast(context, context.getString(R.string.before_realization_start_day_is_needed));
    			 return true;
    		 }
    	 }
    	 
    	 if(!activity.getType().getParallelRealisationEnabled()){
       	  ActivitySfaFilter af = ActivitySfaFilter.getForDay(dip.getDate(), User.getCurrent().getId(), new AreasForCurrentUser());
       	  List<ActivitySfa> activities = SfaApp.getInstance().getDao(ActivitySfa.class).getByFilter(af);
       	  for(ActivitySfa a : activities){
       		  if(a.getState().equals(ActivityState.STARTED) &&
       				!a.getId().equals(activity.getId()) && a.getPerformedById().equals(User.getCurrentId())){
       			  ScreenUtils.showToast(context, context.getString(R.string.activity_is_not_finished_yet));
       			  return true;  
       		  }
       	  }
    	 }
    	 
    	 return false;
	 }

	
	@JSON(include = false)
	public long getDurationInMilisecond() { 
 		
		if(this.getRealizationBegin() == null)
			return 0;
		else {
			java.util.Date end = (this.getState().equals(ActivityState.REALIZED) && this.getRealizationEnd() != null) ? this.getRealizationEnd() : new java.util.Date(); 
		    long startTimestamp = this.getRealizationBegin().getTime();
			long endTimestamp = end.getTime(); 
			 
			long duration = endTimestamp - startTimestamp; // is in milisecond
			
			return duration;
		} 
	}
	
	/**
	 * False for a null activity or a STARTED one, and true in every other state.
	 */
	public static boolean canBeRelatedItemsUploaded(ActivitySfa activity){
		if(activity == null)
			return false;
		
		return !activity.getState().equals(ActivityState.STARTED);
	}

	/**
	 * The customer name, or an empty string when there is no customer; the customer is loaded
	 * twice.
	 */
	public String getName() {
		return this.getCustomer() == null ? "" : this.getCustomer().getName();
	}

	public List<StoreCheck> getStoreChecks(ScenarioStepInspectionMode inlineInspectionMode) {
        return getStoreChecks(StoreCheckType.ACTIVITY_RELATED, inlineInspectionMode , null);
	}
	
	/**
	 * Delegates to the customer with this area and activity id, so a customer is required.
	 */
	public List<StoreCheck> getStoreChecks(StoreCheckType storeCheckType, ScenarioStepInspectionMode inlineInspectionMode, UUID stockId) {
        return getCustomer().getStoreChecks(this.getAreaId(), this.getId(), storeCheckType, inlineInspectionMode, stockId);
	}

	/**
	 * Completed runs of the questionnaire in this activity. A non-null item also restricts them by
	 * its type and id.
	 */
	public List<ActivityQuestionnaire> getCompletedQuestionnaires(Questionnaire questionnaire, SfaEntity item) {
		final ActivityQuestionnaireFilter filter = new ActivityQuestionnaireFilter();
		filter.questionnaireId = questionnaire.getId();
		filter.activityId = this.getId();
		filter.state = ActivityQuestionnaireCompletionState.COMPLETED;
		if (item != null) {
			filter.relatedEntityType = item.getServerType();
			filter.relatedEntityId = item.getId();
		}

		final List<ActivityQuestionnaire> activityQuestionnaires = this.getDao(ActivityQuestionnaire.class).getByFilter(filter);
		return activityQuestionnaires;
	}

	public boolean containsCompletedQuestionnaire(Questionnaire questionnaire, SfaEntity item) {
    
    	List<ActivityQuestionnaire> completedQuestionnaires = getCompletedQuestionnaires(questionnaire, item);
    	boolean containQuestionnaire = completedQuestionnaires.size() > 0;
    	
    	 return containQuestionnaire;
    }

    @JSON(include = false)
    public <T extends PromoAction> List<T> getAvailableCustomerPromoActions(Class<T> promoActionClass, DisplayItemsType type, SfaDate date) {
        return getAvailableCustomerPromoActions(promoActionClass, type, date, null);
    }

    @JSON(include = false)
    public <T extends PromoAction> List<T> getAvailableCustomerPromoActions(Class<T> promoActionClass, DisplayItemsType type, SfaDate date, List<UUID> ids) {
        PromoActionTypeFilter ptf = new PromoActionTypeFilter();
        ptf.isCustomerOrDistributorActionAllowed = true;
        PromoActionFilter pf = new PromoActionFilter();
        pf.states = new PromoActionState[] { PromoActionState.ACTIVE, PromoActionState.ENTERED_TO_ERP};
        switch(type) {
            case ACTUAL:
                pf.actualDate = date;
                break;
            case ALL:
                pf.availableFor = date;
                break;
            case UPCOMING:
                pf.futureFromDate = date;
                break;
        }
        pf.areaId = this.getAreaId();
        pf.customerIdInScope = this.getCustomerId();
        pf.promoActionTypeFilter = ptf;

        pf.uids = ids;

        return getDao(promoActionClass).getByFilter(pf);
    }

    @JSON(include = false)
    public <T extends PromoAction> List<T> getAvailableDistributorPromoActions(Class<T> promoActionClass, DisplayItemsType type, SfaDate date) {
        return getAvailableDistributorPromoActions(promoActionClass, type, date, null);
    }

    @JSON(include = false)
    public <T extends PromoAction> List<T> getAvailableDistributorPromoActions(Class<T> promoActionClass, DisplayItemsType type, SfaDate date, List<UUID> ids) {
        PromoActionTypeFilter ptf = new PromoActionTypeFilter();
        ptf.isDistributorActionAllowed = true;
        PromoActionFilter pf = new PromoActionFilter();
        pf.state = PromoActionState.ACTIVE;
        switch(type) {
            case ACTUAL:
                pf.actualDate = date;
                break;
            case ALL:
                pf.availableFor = date;
                break;
            case UPCOMING:
                pf.futureFromDate = date;
                break;
        }
        pf.customerDistributorAreaId = this.getAreaId();
        pf.customerIdForAssignedDistributor = Setting.getCustomerAssignedDistributorsEnabled() ? this.getCustomerId() : null;
        pf.promoActionTypeFilter = ptf;

        pf.uids = ids;

        return getDao(promoActionClass).getByFilter(pf);
    }

    @JSON(include = false)
    public <T extends PromoAction> List<T> getAvailablePromoActionsForCheck(Class<T> promoActionClass, DisplayItemsType type) {
        List<T> customerPromoActions = this.getAvailableCustomerPromoActions(promoActionClass, type, SfaDate.getToday());
        List<T> distributorPromoActions = this.getAvailableDistributorPromoActions(promoActionClass, type, SfaDate.getToday());

        List<T> ret = new ArrayList<>(customerPromoActions);
        ret.removeAll(distributorPromoActions);
        ret.addAll(distributorPromoActions);

        return ret;
    }

    @JSON(include = false)
    public <T extends PromoAction> List<T> getAvailablePromoActionsForOrder(Class<T> promoActionClass, SfaDate date, List<UUID> ids, Order order) {
        if (order == null)
            return this.getAvailableCustomerPromoActions(promoActionClass, DisplayItemsType.ALL, date, ids);

        ArrayList<T> ret = new ArrayList<>();

        if (order.getType().isCustomerActionAllowed())
            ret.addAll(this.getAvailableCustomerPromoActions(promoActionClass, DisplayItemsType.ALL, date, ids));

        if (order.getType().isDistributorActionAllowed()) {
            // The label lets the inner distributor search skip to the next promo action.
            promoactionloop:
            for (final T distributorPromoAction : this.getAvailableDistributorPromoActions(promoActionClass, DisplayItemsType.ALL, date, ids)) {
                if (order.getDistributorId() != null) {
                    boolean distributorFound = false;
                    for (final PromoActionCustomerDistributor pacd : distributorPromoAction.getPromoActionCustomerDistributor()) {
                        if (order.getDistributorId().equals(pacd.getCustomerDistributorId())) {
                            distributorFound = true;
                            break;
                        }
                    }
                    if (!distributorFound)
                        continue promoactionloop;
                }
                if (!ret.contains(distributorPromoAction))
                    ret.add(distributorPromoAction);
            }
        }

        return ret;
    }

    @JSON(include = false)
    public <T extends PromoAction> List<T> getValidCustomerPromoActions(Class<T> promoActionClass, SfaDate date, List<UUID> ids) {
        PromoActionTypeFilter ptf = new PromoActionTypeFilter();
        ptf.isCustomerOrDistributorActionAllowed = true;
        PromoActionFilter pf = new PromoActionFilter();
        pf.states = new PromoActionState[] { PromoActionState.ACTIVE, PromoActionState.ENTERED_TO_ERP};
        pf.validFromToOrNull = date;
        pf.validToFromOrNull = date;
        pf.areaId = this.getAreaId();
        pf.customerIdInScope = this.getCustomerId();
        pf.promoActionTypeFilter = ptf;

        pf.uids = ids;

        return getDao(promoActionClass).getByFilter(pf);
    }

	@JSON(include = false)
	public List<CustomerCompensationDiscount> getDiscountItems(boolean actualOnly) {
		return getDiscountItems(actualOnly, null);
	}

	@JSON(include = false)
	public List<CustomerCompensationDiscount> getDiscountItems(boolean actualOnly, UUID promoActionId) {
		final CustomerCompensationDiscountFilter customerCompensationDiscountFilter = new CustomerCompensationDiscountFilter();
		customerCompensationDiscountFilter.createdInActivityId = getId();
		customerCompensationDiscountFilter.ownerId = promoActionId;
		if (actualOnly)
			customerCompensationDiscountFilter.state = EntityState.Active;
		return getDao(CustomerCompensationDiscount.class).getByFilter(customerCompensationDiscountFilter);
	}

	@JSON(include = false)
	public SfaDecimal getTotalDiscount() {
		return getTotalDiscount(null);
	}

	@JSON(include = false)
	public SfaDecimal getTotalDiscount(UUID promoActionId) {
		SfaDecimal discountTotal = SfaDecimal.ZERO;
		for (final CustomerCompensationDiscount compensationDiscount : getDiscountItems(true, promoActionId)) {
			discountTotal = discountTotal.add(compensationDiscount.getTotalDiscount());
		}
		return discountTotal;
	}

	@JSON(include = false)
	public List<Blob> getAttachments() {
		final BlobFilter blobFilter = new BlobFilter();
		blobFilter.state = EntityState.Active;
		blobFilter.parentId = getId();
		blobFilter.typeId = BlobTypes.ACTIVITY_ATTACHMENT;
		return getDao(Blob.class).getByFilter(blobFilter);
	}

	@JSON(include = false)
	public BusinessRequestTrace findOrCreateRequestTrace(BusinessRequest request) {
	    BusinessRequestTraceFilter filter = new BusinessRequestTraceFilter();
	    filter.activityId = getId();
	    filter.requestId = request.getId();
	    filter.limitRows = 1L;
	    List<BusinessRequestTrace> traces = getDao(BusinessRequestTrace.class).getByFilter(filter);
	    if (traces.size() > 0)
	        return traces.get(0);
	    BusinessRequestTrace trace = new BusinessRequestTrace();
	    trace.setRequest(request);
	    trace.setEvaluatedInActivityId(this.getId());
        trace.setRequestState(BusinessRequestState.RESOLVED);
        trace.setResolutionComment(request.getResolutionComment());
        trace.setResolutionInfo(request.getResolutionInfo());
	    this.getDao(BusinessRequestTrace.class).save(trace);
	    return trace;
    }

	@JSON(include = false)
	public SchedulingTriggerSfaTrace findOrCreateSchedulingTriggerSfaTrace(SfaEntity parent){
	    return findOrCreateSchedulingTriggerSfaTrace(parent, null, null);
    }

    @JSON(include = false)
    public SchedulingTriggerSfaTrace findOrCreateSchedulingTriggerSfaTrace(SfaEntity parent, SfaEntity relatedEntity, User relatedUser) {
        SchedulingTriggerSfaTraceFilter filter = new SchedulingTriggerSfaTraceFilter();
        filter.parentId = parent.getId();
        filter.customerId = this.getCustomerId();
        filter.areaId = this.getAreaId();
        filter.relatedEntityId = relatedEntity == null ? null : relatedEntity.getId();
        filter.relatedUserId = relatedUser != null ? relatedUser.getId() : null;
        filter.limitRows = 1L;
        List<SchedulingTriggerSfaTrace> traces = getDao(SchedulingTriggerSfaTrace.class).getByFilter(filter);
        if (traces.size() > 0)
            return traces.get(0);
        SchedulingTriggerSfaTrace trace = new SchedulingTriggerSfaTrace();
        trace.setCustomerId(this.getCustomerId());
        trace.setOrgUnitId(this.getAreaId());
        trace.setParentId(parent.getId());
        trace.setParentType(parent.getServerType());
        if (relatedEntity != null) {
            trace.setRelatedEntityId(relatedEntity.getId());
            trace.setRelatedEntityType(relatedEntity.getServerType());
        }
        if (relatedUser != null)
            trace.setRelatedUserId(relatedUser.getId());
        return trace;
    }

    @JSON(include = false)
    public SfaDecimal getVisitBalance() {
		SfaDecimal ret = getTotalDiscount();

    	for (final SkuMovement skuMovement : getNotFinishedMovements()) {
			if (skuMovement.getReason().getPurposeId().equals(SkuStoreItemPurposes.ForCompensation))
				ret = ret.subtract(skuMovement.getTotalPrice());
		}

		return ret;
    }

    /**
     * Builds the Sale inside a database transaction through doTransaction.
     */
    public Sale createSale(final CashRegister eshop) throws SQLException {
		return DbAdapter.getInstance().getDb().doTransaction(new Callable<Sale>() {
			@Override
			public Sale call() throws Exception {
				return new Sale(eshop, ActivitySfa.this);
			}
		});
    }

    @JSON(include = false)
    public List<Inventory> getAvailableInventoryForCheck() {
        List<UUID> orgUnitIds = new ArrayList<>();
        for (Chair chair : User.getCurrent().getOnlyOccupiedChairs())
            orgUnitIds.add(chair.getOrgUnitId());

        InventoryFilter inventoryFilter = new InventoryFilter();
        inventoryFilter.state = EntityState.Active;
        inventoryFilter.orgUnitIds = orgUnitIds;
        inventoryFilter.validForDate = SfaDate.getToday();
        if (getCustomer() != null){
            inventoryFilter.customerIdInScope = getCustomerId();
            inventoryFilter.storeTypeId = SkuStoreTypes.CUSTOMER;
        }
        else
            inventoryFilter.storeTypeId = SkuStoreTypes.PERSONAL;

        return getDao(Inventory.class).getByFilter(inventoryFilter);
    }

    @JSON(include = false)
    public List<EmailMessage> getEmailMessages() {
        final EmailMessageFilter emailMessageFilter = new EmailMessageFilter();
        emailMessageFilter.activityId = getId();
        return getDao(EmailMessage.class).getByFilter(emailMessageFilter);
    }

    @JSON(include = false)
    public Blob getIcon() {
	    final Blob blob = getScenarioDefinition() == null ? null : getScenarioDefinition().getIcon();
	    return blob == null ? getType().getIcon() : blob;
    }

    @JSON(include = false)
    public boolean hasPhoto() {
        final BlobFilter pictureFilter = new BlobFilter();
        pictureFilter.parentId = getId();
        pictureFilter.typeId = BlobTypes.ACTIVITY_PHOTO_TYPE;
        pictureFilter.state = EntityState.Active;
        return getDao(Blob.class).getByFilter(pictureFilter).size() > 0;
    }
    
	/**
	 * Store checks for the inspection mode that report themselves unfinished for this activity.
	 */
	public List<StoreCheck> unfinishedStoreChecks(ScenarioStepInspectionMode inspectionMode){
		List<StoreCheck> unfinishedStoreChecks = new ArrayList<>();
		
		for(StoreCheck sc : this.getStoreChecks(inspectionMode)){
			if(sc.isUnfinished(this))
				unfinishedStoreChecks.add(sc);
		}
		
		return unfinishedStoreChecks;
	}

	/**
	 * Callback for the realization screen: onAbortRequested for a requested abort, onCloseRequired
	 * when realization ends or is aborted.
	 */
	public interface RealizationListener {
		void onAbortRequested();

		void onCloseRequired();
	}
	
	public static class Properties {
		/**
		 * Display property for the performed-by user, built with a PersonNameFormatter and
		 * R.string._none_ as its first argument.
		 */
		public static final EntityObjectProperty<User> PERFORMED_BY = new EntityObjectProperty<>(R.string._none_, new PersonNameFormatter());
	}
}
