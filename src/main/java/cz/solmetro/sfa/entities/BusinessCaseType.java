/*
 * Code-table entry for a business case type, stored in tblBusinessCaseType, that adds only a
 * required display position to the CodeTableBase fields. updateFromJson lets the base read the
 * shared keys first and then reads Position with canBeNull false. There are no setters, so the
 * values change only when the entity is filled from JSON.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.CodeTableBase;
import cz.solmetro.amber.utils.JsonUtility;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = BusinessCaseType.Fields.TABLE_NAME)
public class BusinessCaseType extends CodeTableBase {

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = BusinessCaseType.Fields.POSITION, canBeNull = false)
    private int position;

    public int getPosition() {
        return position;
    }

    public static class Fields extends CodeTableBase.Fields {
        public static final String TABLE_NAME = "tblBusinessCaseType";

        public static final String POSITION = "position";

    }

    @Override
    public void updateFromJson(JSONObject data) throws JSONException,
            SQLException, SfaException {
        super.updateFromJson(data);

        Boolean canBeNull = false;

        position = JsonUtility.GetInteger(data, "Position", canBeNull);
    }
}
