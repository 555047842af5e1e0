/*
 * Row of tblDashboardStyle, loaded by id from Dashboard.getStyle and DashboardItem.getStyle. It
 * stores only what the JSON gives. The widths are nullable Integers, and no default of 12 is
 * applied here, so code that reads them must handle null itself.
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
 * Layout of a dashboard or a dashboard item: whether its caption shows and how many of the 12 grid
 * columns it takes on small and large screens. A missing width means the full row (12).
 */
@DatabaseTable(tableName = DashboardStyle.Fields.TABLE_NAME)
public class DashboardStyle extends SfaEntity {
    private static final long serialVersionUID = 1L;

    public static class Fields extends SfaEntity.Fields {
        public static final String TABLE_NAME = "tblDashboardStyle";
        public static final String NAME = "name";
        public static final String SHOW_CAPTION = "show_caption";
        public static final String WIDTH_ON_SM = "width_on_sm";
        public static final String WIDTH_ON_LG = "width_on_lg";
    }

    @DatabaseField(canBeNull = true, columnName = Fields.NAME)
    private String _name;

    /**
     * This is a primitive boolean, so it is false until updated. It is read with a false flag
     * because the column is required.
     */
    @DatabaseField(canBeNull = false, columnName = Fields.SHOW_CAPTION)
    private boolean _showCaption;

    /**
     * Integer rather than int so that null can be stored. The value is a count of grid columns and
     * is not checked against the range 1 to 12.
     */
    @DatabaseField(canBeNull = true, columnName = Fields.WIDTH_ON_SM)
    private Integer _widthOnSm;

    @DatabaseField(canBeNull = true, columnName = Fields.WIDTH_ON_LG)
    private Integer _widthOnLg;

    public DashboardStyle() {
    }

    public String getName() {
        return _name;
    }

    public boolean getShowCaption() {
        return _showCaption;
    }

    /**
     * May return null, and unboxing it straight into an int would throw NullPointerException.
     */
    public Integer getWidthOnSm() {
        return _widthOnSm;
    }

    /**
     * Same rule as getWidthOnSm: null when the JSON gave no value.
     */
    public Integer getWidthOnLg() {
        return _widthOnLg;
    }

    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        setId(JsonUtility.GetUUID(json, "Id", false));
        updateProperties(
                JsonUtility.GetString(json, "Name", true),
                JsonUtility.GetBoolean(json, "ShowCaption", false),
                JsonUtility.GetInteger(json, "WidthOnSm", true),
                JsonUtility.GetInteger(json, "WidthOnLg", true));
    }

    /**
     * Overwrites all four fields, so a width that was set before becomes null if the new value is
     * null.
     */
    public void updateProperties(String name, boolean showCaption, Integer widthOnSm, Integer widthOnLg) {
        _name = name;
        _showCaption = showCaption;
        _widthOnSm = widthOnSm;
        _widthOnLg = widthOnLg;
    }
}
