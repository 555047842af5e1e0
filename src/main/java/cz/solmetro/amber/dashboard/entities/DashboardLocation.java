/*
 * Row of tblDashboardLocation; Dashboard keeps its id and loads it through getLocation.
 * updateFromJson sets the id and then overwrites every stored field through updateProperties. Only
 * the code column carries an index, so lookups by code are the cheap path into this table.
 */
package cz.solmetro.amber.dashboard.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place in the application where dashboards are shown, found by its code (for example
 * "A_SFA_MAIN") and platform ("A" for this client). Downloaded only, never uploaded.
 */
@DatabaseTable(tableName = DashboardLocation.Fields.TABLE_NAME)
public class DashboardLocation extends SfaEntity {
    private static final long serialVersionUID = 1L;

    public static class Fields extends SfaEntity.Fields {
        public static final String TABLE_NAME = "tblDashboardLocation";
        public static final String CODE = "code";
        public static final String NAME = "name";
        public static final String PLATFORM = "platform";
        public static final String STATE = "state";
    }

    /**
     * Indexed but not declared unique, so nothing here prevents two locations from sharing a code.
     */
    @DatabaseField(canBeNull = false, columnName = Fields.CODE, index = true)
    private String _code;

    @DatabaseField(canBeNull = true, columnName = Fields.NAME)
    private String _name;

    /**
     * Required, and compared as a plain string.
     */
    @DatabaseField(canBeNull = false, columnName = Fields.PLATFORM)
    private String _platform;

    /**
     * SfaEnumType stores the state. It is required, so every location row carries one.
     */
    @DatabaseField(canBeNull = false, columnName = Fields.STATE, persisterClass = SfaEnumType.class)
    private EntityState _state;

    public DashboardLocation() {
    }

    public String getCode() {
        return _code;
    }

    public String getName() {
        return _name;
    }

    public String getPlatform() {
        return _platform;
    }

    public EntityState getState() {
        return _state;
    }

    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        setId(JsonUtility.GetUUID(json, "Id", false));
        // Code and platform use the two-argument GetString, as both columns are required; the name
        // passes true because its column is nullable.
        updateProperties(
                JsonUtility.GetString(json, "Code"),
                JsonUtility.GetString(json, "Name", true),
                JsonUtility.GetString(json, "Platform"),
                JsonUtility.GetEnum(json, "State", false, EntityState.class));
    }

    /**
     * Overwrites all four fields with no checks, so nulls for code, platform or state are accepted
     * here.
     */
    public void updateProperties(String code, String name, String platform, EntityState state) {
        _code = code;
        _name = name;
        _platform = platform;
        _state = state;
    }
}
