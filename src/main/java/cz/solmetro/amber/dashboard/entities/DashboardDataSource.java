/*
 * Row of tblDashboardDataSource holding a caption and a select text. The entity only stores the
 * text; placeholders stay in it exactly as received. updateFromJson sets the id, then
 * updateProperties overwrites both fields, so a caption absent from the JSON does not survive from
 * an earlier update.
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
 * A select statement run against the local database to feed a dashboard item, with the caption the
 * item shows. Items use one source for their values and may use a second one for the chart
 * configuration. The statement may hold the placeholders @LanguageCode, @CurrentUser,
 * @CurrentDate, @CurrentDateTime, @Collation{...} and @Source, which DashboardComponent replaces.
 */
@DatabaseTable(tableName = DashboardDataSource.Fields.TABLE_NAME)
public class DashboardDataSource extends SfaEntity {
    private static final long serialVersionUID = 1L;

    public static class Fields extends SfaEntity.Fields {
        public static final String TABLE_NAME = "tblDashboardDataSource";
        public static final String CAPTION = "caption";
        public static final String VALUES_SELECT_STMT = "values_select_stmt";
    }

    /**
     * Nullable, and read with the flag set to true in updateFromJson.
     */
    @DatabaseField(canBeNull = true, columnName = Fields.CAPTION)
    private String _caption;

    /**
     * Required column, read with the two-argument GetString rather than the optional form used for
     * the caption.
     */
    @DatabaseField(canBeNull = false, columnName = Fields.VALUES_SELECT_STMT)
    private String _valuesSelectStmt;

    public DashboardDataSource() {
    }

    public String getCaption() {
        return _caption;
    }

    /**
     * Returned as stored, placeholders included; nothing here substitutes them.
     */
    public String getValuesSelectStmt() {
        return _valuesSelectStmt;
    }

    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        // The id is taken from the JSON before the other fields, because updateProperties does not
        // set it.
        setId(JsonUtility.GetUUID(json, "Id", false));
        updateProperties(
                JsonUtility.GetString(json, "Caption", true),
                JsonUtility.GetString(json, "ValuesSelectStmt"));
    }

    /**
     * Overwrites both fields unconditionally, including with null.
     */
    public void updateProperties(String caption, String valuesSelectStmt) {
        _caption = caption;
        _valuesSelectStmt = valuesSelectStmt;
    }
}
