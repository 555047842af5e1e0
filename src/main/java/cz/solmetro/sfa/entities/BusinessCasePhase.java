/*
 * Read-only code-table entry for a business case phase, stored in tblBusinessCasePhase, holding a
 * probability, a phase type, a display position, a color and an org-unit scope. It has only
 * getters; every value arrives through updateFromJson, which first lets CodeTableBase read the
 * shared code-table keys and then reads the phase-specific ones. The probability is persisted
 * through SfaDecimalType and the phase type through SfaEnumType.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.CodeTableBase;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.utils.JsonUtility;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = BusinessCasePhase.Fields.TABLE_NAME)
public class BusinessCasePhase extends CodeTableBase {

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = BusinessCasePhase.Fields.PROBABILITY, canBeNull = false, persisterClass = SfaDecimalType.class)
    private SfaDecimal probability;

    public SfaDecimal getProbability() {
        return probability;
    }

    /**
     * The phase type's getReasonType turns this phase into a success, failure or not-set
     * acquisition result.
     */
    @DatabaseField(columnName = BusinessCasePhase.Fields.PHASE_TYPE, canBeNull = false, persisterClass = SfaEnumType.class)
    private BusinessCasePhaseType phaseType;

    public BusinessCasePhaseType getPhaseType() {
        return phaseType;
    }

    @DatabaseField(columnName = BusinessCasePhase.Fields.POSITION, canBeNull = false)
    private int position;

    public int getPosition() {
        return position;
    }

    @DatabaseField(columnName = BusinessCasePhase.Fields.COLOR, canBeNull = false)
    private String color;

    public String getColor() {
        return color;
    }

    @DatabaseField(columnName = BusinessCasePhase.Fields.ORG_UNIT_SCOPE_ID, canBeNull = false)
    private UUID orgUnitScopeId;

    public UUID getOrgUnitScopeId() {
        return orgUnitScopeId;
    }

    public static class Fields extends CodeTableBase.Fields {
        public static final String TABLE_NAME = "tblBusinessCasePhase";

        public static final String PROBABILITY = "probability";
        public static final String PHASE_TYPE = "phase_type";
        public static final String POSITION = "position";
        public static final String COLOR = "color";
        public static final String ORG_UNIT_SCOPE_ID = "org_unit_scope_id";

    }

    @Override
    public void updateFromJson(JSONObject data) throws JSONException,
            SQLException, SfaException {
        // The base keys are read first so the common code-table fields are filled before the
        // phase-specific ones.
        super.updateFromJson(data);

        Boolean canBeNull = false;

        // All phase keys are required here, matching the non-nullable columns.
        probability = JsonUtility.GetSfaDecimal(data, "Probability", canBeNull);
        phaseType = JsonUtility.GetEnum(data, "PhaseType", canBeNull,
                BusinessCasePhaseType.class);
        position = JsonUtility.GetInteger(data, "Position", canBeNull);
        // Color is read through GetString, which takes no canBeNull flag, unlike the other keys.
        color = JsonUtility.GetString(data, "Color");
        // The scope id is taken from the JSON key AreaScopeId, not from a key named after the
        // field.
        orgUnitScopeId = JsonUtility.GetUUID(data, "AreaScopeId", canBeNull);
    }
}
