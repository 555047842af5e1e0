/*
 * Maps one activity type catalog row: its name, state, category, optional icon and flags for route
 * planning, workday start, parallel realisation and working time. Rows are filled only through
 * updateFromJson and updateProperties; there are no setters and no upload tracking. Static helpers
 * load well-known types by fixed catalog ids, and getIcon resolves the icon blob on demand.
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
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityType;
import cz.solmetro.sfa.entities.ActivityTypeCategory;
import cz.solmetro.sfa.entities.BlobIcon;
import cz.solmetro.sfa.entities.CatalogContainer;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ActivityTypeBase extends SfaEntity implements INameProvider, Serializable{

    private static final long serialVersionUID = 5507699232916040200L;

    /**
     * Table and column names used by the DatabaseField annotations in this class.
     */
    public final static String TABLE_NAME = "tblActivityType";

    public static final String FIELD_NAME_NAME = "name";
    public static final String FIELD_NAME_STATE = "state";
    public static final String FIELD_NAME_PARALLEL_REALISATION_ENABLED = "parallel_realisation_enabled";
    public static final String FIELD_NAME_CATEGORY = "category";
    public static final String FIELD_NAME_ICON_ID = "icon_id";
    public static final String FIELD_NAME_EXCLUDE_FROM_ROUTE_PLANNING_AND_OPTIMIZATION = "exclude_from_route_planning_and_optimization";
    public static final String FIELD_NAME_WORKDAY_MUST_BE_STARTED = "workday_must_be_started";
    public static final String FIELD_NAME_IS_WORKING_TIME = "is_working_time";

    /** Navstěva */
    public static ActivityType getVisitType() {
        // Loads the fixed catalog id through the application-wide DAO, so no instance is needed;
        // each call does a new load, and the two helpers below work the same way.
        return SfaApp.getInstance().getDao(ActivityType.class).load(CatalogContainer.ActivityTypes.VISIT);
    }
    
    /** Akvizice */
    public static ActivityType getAcquisitionVisitType() {
        return SfaApp.getInstance().getDao(ActivityType.class).load(CatalogContainer.ActivityTypes.ACQUISITION_VISIT);
    }

    /** Mimořádná činnost bez vazby na aktivitu */
    public static ActivityType getExtraWithouActivityType() {
        return SfaApp.getInstance().getDao(ActivityType.class).load(CatalogContainer.ActivityTypes.EXTRA_WITHOUT_ACTIVITY);
    }

    public boolean getExcludeFromRoutePlanningAndOptimization() {
        return _excludeFromRoutePlanningAndOptimization;
    }

    /**
     * Like the other flag columns, stored as non-null, so every row carries an explicit value.
     */
    @DatabaseField(columnName = FIELD_NAME_EXCLUDE_FROM_ROUTE_PLANNING_AND_OPTIMIZATION, canBeNull = false)
    private boolean _excludeFromRoutePlanningAndOptimization;
    
    public boolean getWorkdayMustBeStarted() {
        return _workdayMustBeStarted;
    }
    @DatabaseField(columnName = FIELD_NAME_WORKDAY_MUST_BE_STARTED, canBeNull = false)
    private boolean _workdayMustBeStarted;

    public boolean getParallelRealisationEnabled() {
        return _parallelRealisationEnabled;
    }
    @DatabaseField(columnName = FIELD_NAME_PARALLEL_REALISATION_ENABLED, canBeNull = false)
    private boolean _parallelRealisationEnabled;
    

    public boolean getIsWorkingTime() {
        return _isWorkingTime;
    }
    @DatabaseField(columnName = FIELD_NAME_IS_WORKING_TIME, canBeNull = false)
    private boolean _isWorkingTime;
    

    
    @Override
    public String getName() {
        return _name;
    }
    
    @DatabaseField(columnName = FIELD_NAME_NAME, canBeNull = false)
    private String _name;
    
    public EntityState getState() {
        return _state;
    }
    @DatabaseField(columnName = FIELD_NAME_STATE, canBeNull = false, persisterClass = SfaEnumType.class)
    private EntityState _state;
    
    
    public ActivityTypeCategory getCategory() {
        return _category;
    }
    @DatabaseField(columnName = FIELD_NAME_CATEGORY, canBeNull = false, persisterClass = SfaEnumType.class)
    private ActivityTypeCategory _category;
    
    
    public UUID getIconId() {
        return _iconId;
    }
    /**
     * The only nullable column here; a null value means the type has no icon, and getIcon then
     * returns null.
     */
    @DatabaseField(columnName = FIELD_NAME_ICON_ID, canBeNull = true)
    private UUID _iconId;
    
    
    
    /**
     * On first use the blob is loaded through the BlobIcon entity found by the icon id and kept in
     * _icon; later calls return the stored blob without another load.
     */
    public Blob getIcon() {
        if ((_icon == null) && (getIconId() != null)) {
            BlobIcon blobIcon = getDao(BlobIcon.class).load(getIconId());
            _icon = blobIcon.getIcon();
        }
        return _icon;
    }
    
    
    /**
     * Not a database column; holds the icon blob that getIcon loads on demand.
     */
    private Blob _icon;

    @Override
    public void updateFromJson(JSONObject json)	throws JSONException, SQLException, SfaException {
        setId(UUID.fromString(json.getString("Id")));
        updateProperties(
                json.getString("Name"),
                JsonUtility.GetEnum(json, "State", false, EntityState.class),
                JsonUtility.GetEnum(json, "Category", false, ActivityTypeCategory.class),
                JsonUtility.GetUUID(json, "IconId", true),
                JsonUtility.GetBoolean(json, "ExcludeFromRoutePlanningAndOptimization", false),
                JsonUtility.GetBoolean(json, "WorkdayMustBeStarted", false),
                JsonUtility.GetBoolean(json, "ParallelRealisationEnabled", false),
                JsonUtility.GetBoolean(json, "IsWorkingTime", false)
        );
    }
    
    /**
     * Assigns all persisted values in one call with no change tracking; updateFromJson is its
     * caller in this class.
     */
    public void updateProperties(
                    String name,
                    EntityState state,
                    ActivityTypeCategory category,
                    UUID iconId,
                    boolean excludeFromRoutePlanningAndOptimization,
                    boolean workdayMustBeStarted,
                    boolean parallelRealisationEnabled,
                    boolean isWorkingTime)
    {
        _name = name;
        _state = state;
        _category = category;
        _iconId = iconId;
        _excludeFromRoutePlanningAndOptimization = excludeFromRoutePlanningAndOptimization;
        _workdayMustBeStarted = workdayMustBeStarted;
        _parallelRealisationEnabled = parallelRealisationEnabled;
        _isWorkingTime = isWorkingTime;
        
    }

}
