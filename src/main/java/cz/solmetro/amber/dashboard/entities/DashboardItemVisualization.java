/*
 * Row of tblDashboardItemVisualization with an optional name; the id, not the name, identifies the
 * kind. updateFromJson copies the id and the name from the JSON, and nothing else is stored.
 */
package cz.solmetro.amber.dashboard.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kind of view a dashboard item uses. The client knows the kinds by id (see VisualizationById):
 * values with legend, cartesian chart, pie chart and photos; items with another id cannot be shown.
 */
@DatabaseTable(tableName = DashboardItemVisualization.Fields.TABLE_NAME)
public class DashboardItemVisualization extends SfaEntity {
    private static final long serialVersionUID = 1L;

    public static class Fields extends SfaEntity.Fields {
        public static final String TABLE_NAME = "tblDashboardItemVisualization";
        public static final String NAME = "name";
    }

    /**
     * May be null, matching the true flag used when reading it from JSON.
     */
    @DatabaseField(canBeNull = true, columnName = Fields.NAME)
    private String _name;

    public DashboardItemVisualization() {
    }

    /**
     * Display text only; code that picks a view should go by the id.
     */
    public String getName() {
        return _name;
    }

    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        setId(JsonUtility.GetUUID(json, "Id", false));
        // The name is the only property, so the update replaces the whole state apart from the id.
        updateProperties(JsonUtility.GetString(json, "Name", true));
    }

    public void updateProperties(String name) {
        _name = name;
    }
}
