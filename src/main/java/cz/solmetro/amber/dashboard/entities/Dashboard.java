/*
 * Maps one row of tblDashboard through ORMLite annotations and fills it from JSON in
 * updateFromJson. The related location and style are stored only as ids; getLocation and getStyle
 * look them up through getDao on every call, so the entity caches nothing. updateFromJson first
 * sets the id and then hands every field to updateProperties, which overwrites all of them.
 * Afterwards the entity holds exactly what the last JSON gave, with nothing kept from before. The
 * scope and permission ids have no resolving getter here and are exposed only as UUIDs.
 */
package cz.solmetro.amber.dashboard.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A dashboard shown at one location. DashboardsQuery lists the active ones valid today whose org
 * unit scope and permission both reach an active org unit of the current user, ordered by
 * position.
 */
@DatabaseTable(tableName = Dashboard.Fields.TABLE_NAME)
public class Dashboard extends SfaEntity {
    private static final long serialVersionUID = 1L;

    /**
     * Column names are public constants so that queries can use the same strings the annotations
     * use. Changing one changes the column the field maps to.
     */
    public static class Fields extends SfaEntity.Fields {
        public static final String TABLE_NAME = "tblDashboard";
        public static final String NAME = "name";
        public static final String LOCATION_ID = "location_id";
        public static final String STYLE_ID = "style_id";
        public static final String ORG_UNIT_SCOPE_ID = "org_unit_scope_id";
        public static final String PERMISSION_ID = "permission_id";
        public static final String VALID_FROM = "valid_from";
        public static final String VALID_TO = "valid_to";
        public static final String POSITION = "position";
        public static final String STATE = "state";
    }

    @DatabaseField(canBeNull = true, columnName = Fields.NAME)
    private String _name;

    /**
     * This is the only indexed column of the table, so filtering by location can use the index.
     */
    @DatabaseField(canBeNull = false, columnName = Fields.LOCATION_ID, index = true)
    private UUID _locationId;

    @DatabaseField(canBeNull = false, columnName = Fields.STYLE_ID)
    private UUID _styleId;

    /**
     * Stored as a bare UUID; no method here loads the org unit scope it points to.
     */
    @DatabaseField(canBeNull = false, columnName = Fields.ORG_UNIT_SCOPE_ID)
    private UUID _orgUnitScopeId;

    @DatabaseField(canBeNull = false, columnName = Fields.PERMISSION_ID)
    private UUID _permissionId;

    /**
     * SfaDateType converts SfaDate to and from the column. Both validity bounds may be null.
     */
    @DatabaseField(canBeNull = true, columnName = Fields.VALID_FROM, persisterClass = SfaDateType.class)
    private SfaDate _validFrom;

    @DatabaseField(canBeNull = true, columnName = Fields.VALID_TO, persisterClass = SfaDateType.class)
    private SfaDate _validTo;

    /**
     * This is a primitive int, so it is 0 until updateProperties runs, and a null from the
     * database cannot be held.
     */
    @DatabaseField(canBeNull = false, columnName = Fields.POSITION)
    private int _position;

    /**
     * SfaEnumType maps EntityState to and from the column.
     */
    @DatabaseField(canBeNull = false, columnName = Fields.STATE, persisterClass = SfaEnumType.class)
    private EntityState _state;

    /**
     * ORMLite needs this no-argument constructor to create instances before filling the annotated
     * fields.
     */
    public Dashboard() {
    }

    public String getName() {
        return _name;
    }

    public UUID getLocationId() {
        return _locationId;
    }

    /**
     * Queries the DAO on each call, so repeated calls cost one load each.
     */
    public DashboardLocation getLocation() {
        return getDao(DashboardLocation.class).load(_locationId);
    }

    public UUID getStyleId() {
        return _styleId;
    }

    /**
     * Like getLocation, this loads by id on every call.
     */
    public DashboardStyle getStyle() {
        return getDao(DashboardStyle.class).load(_styleId);
    }

    public UUID getOrgUnitScopeId() {
        return _orgUnitScopeId;
    }

    public UUID getPermissionId() {
        return _permissionId;
    }

    public SfaDate getValidFrom() {
        return _validFrom;
    }

    public SfaDate getValidTo() {
        return _validTo;
    }

    public int getPosition() {
        return _position;
    }

    public EntityState getState() {
        return _state;
    }

    /**
     * The boolean passed with each key is true exactly where the column has canBeNull = true. When
     * adding a field, keep the two in step.
     */
    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        // The id is set separately because updateProperties never touches it.
        setId(JsonUtility.GetUUID(json, "Id", false));
        // Validity bounds are optional; a missing bound leaves that side open.
        updateProperties(
                JsonUtility.GetString(json, "Name", true),
                JsonUtility.GetUUID(json, "LocationId", false),
                JsonUtility.GetUUID(json, "StyleId", false),
                JsonUtility.GetUUID(json, "OrgUnitScopeId", false),
                JsonUtility.GetUUID(json, "PermissionId", false),
                JsonUtility.GetSfaDate(json, "ValidFrom", true),
                JsonUtility.GetSfaDate(json, "ValidTo", true),
                JsonUtility.GetInteger(json, "Position", false),
                JsonUtility.GetEnum(json, "State", false, EntityState.class));
    }

    /**
     * Assigns all nine fields without validation. Callers must pass non-null values for the
     * columns marked canBeNull = false themselves.
     */
    public void updateProperties(String name, UUID locationId, UUID styleId, UUID orgUnitScopeId, UUID permissionId,
            SfaDate validFrom, SfaDate validTo, int position, EntityState state) {
        _name = name;
        _locationId = locationId;
        _styleId = styleId;
        _orgUnitScopeId = orgUnitScopeId;
        _permissionId = permissionId;
        _validFrom = validFrom;
        _validTo = validTo;
        _position = position;
        _state = state;
    }
}
