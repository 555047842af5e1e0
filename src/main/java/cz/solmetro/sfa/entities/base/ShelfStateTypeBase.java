/*
 * Maps one row of tblShelfStateType to an ORMLite entity and fills it from a server JSON object.
 * updateFromJson sets the id, passes seven values through updateProperties, and then assigns
 * result, color and the questionnaire link itself. The getters expose the columns read-only.
 * getQuestionnaire resolves the optional questionnaire link through the entity DAO each time it is
 * called.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.Questionnaire;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ShelfStateTypeBase extends SfaEntity implements Serializable, INameProvider {

    private static final long serialVersionUID = -130893213360951902L;

    public static final String TABLE_NAME = "tblShelfStateType";
    public static final String FIELD_NAME_QUESTIONNAIRE_ID = "questionnaire_id";
    public static final String FIELD_NAME_NAME = "name";
    public static final String FIELD_NAME_DESCRIPTION = "description";
    public static final String FIELD_NAME_STATE = "state";
    public static final String FIELD_NAME_CODE = "code";
    public static final String FIELD_NAME_PRESENT = "present";
    public static final String FIELD_NAME_PROBLEM = "problem";
    public static final String FIELD_NAME_RESULT = "result";
    public static final String FIELD_NAME_POSITION = "position";
    public static final String FIELD_NAME_COLOR = "color";

    /**
     * This is the only nullable column here. It is the one key updateFromJson reads with the flag
     * set to true; most other keys are read with JSONObject getters, which throw JSONException
     * when the key is missing.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_QUESTIONNAIRE_ID)
    private UUID questionnaireId;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_NAME)
    private String name;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_DESCRIPTION)
    private String description;

    @DatabaseField(columnName = FIELD_NAME_STATE, persisterClass = SfaEnumType.class, canBeNull = false)
    private EntityState state;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_CODE)
    private String code;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_PRESENT)
    private boolean present;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_PROBLEM)
    private boolean problem;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_RESULT)
    private boolean result;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_POSITION)
    private int position;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_COLOR)
    private String color;

    public String getCode() {
        return code;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public EntityState getState() {
        return state;
    }

    public boolean isPresent() {
        return present;
    }

    public boolean isProblem() {
        return problem;
    }

    public boolean isResult() {
        return result;
    }

    public int getPosition() {
        return position;
    }

    public String getColor() {
        return color;
    }

    public UUID getQuestionnaireId() {
        return questionnaireId;
    }

    /**
     * Runs a DAO load on every call rather than caching the result, so each call uses whatever
     * questionnaire id is stored at that moment.
     */
    public Questionnaire getQuestionnaire() {
        return getDao(Questionnaire.class).load(questionnaireId);
    }

    @Override
    public void updateFromJson(final JSONObject json) throws JSONException,
            SQLException, SfaException {

        // A null input is rejected with IllegalArgumentException before any field is touched, so
        // the entity keeps all its earlier values.
        if (json == null) {
            throw new IllegalArgumentException();
        }

        // UUID.fromString throws IllegalArgumentException on a malformed Id. The id is set before
        // the other keys are read, and all updateProperties arguments are evaluated before that
        // call. So if Position is missing, getInt throws and the entity holds the new id alongside
        // all its old values.
        this.setId(UUID.fromString(json.getString("Id")));
        this.updateProperties(json.getString("Code"),
                json.getString("Name"),
                json.getString("Description"),
                JsonUtility.GetEnum(json, "State", false, EntityState.class),
                json.getBoolean("IsPresent"),
                json.getBoolean("IsProblem"),
                json.getInt("Position")
        );

        // result and color are not parameters of updateProperties, so only this method refreshes
        // them. A caller that uses updateProperties alone keeps their earlier values.
        this.result = json.getBoolean("IsResult");
        this.color = json.getString("Color");

        this.questionnaireId = JsonUtility.GetUUID(json, "QuestionnaireId", true);
    }

    /**
     * Assigns the seven columns with no checks. The non-null columns (code, name, description,
     * state) depend on the caller to supply values.
     */
    public void updateProperties(final String code, final String name,
                                 final String description, final EntityState state, final boolean present,
                                 final boolean problem, final int position) {
        this.code = code;
        this.name = name;
        this.description = description;
        this.state = state;
        this.present = present;
        this.problem = problem;
        this.position = position;
    }

}
