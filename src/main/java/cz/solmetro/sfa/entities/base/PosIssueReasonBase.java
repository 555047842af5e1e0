/*
 * Holds one issue-reason row in tblPosIssueReason, which PosIssue references through its reason
 * UUID. Fields have getters but no setters, so they change only through updateFromJson or
 * updateProperties. getName supplies the display name that INameProvider requires.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.PosIssueType;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PosIssueReasonBase extends UploadableEntity implements Serializable,
        INameProvider {

    private static final long serialVersionUID = -6273013939268481476L;

    public static final String TABLE_NAME = "tblPosIssueReason";

    public static final String FIELD_NAME_CODE = "code";

    public static final String FIELD_NAME_NAME = "name";

    public static final String FIELD_NAME_DESCRIPTION = "description";

    public static final String FIELD_NAME_STATE = "state";

    public static final String FIELD_NAME_TYPE = "type";

    @DatabaseField(columnName = FIELD_NAME_STATE, canBeNull = false, persisterClass = SfaEnumType.class)
    private EntityState _state;

    @DatabaseField(columnName = FIELD_NAME_CODE, canBeNull = false)
    private String _code;

    @DatabaseField(columnName = FIELD_NAME_NAME, canBeNull = false)
    private String _name;

    @DatabaseField(columnName = FIELD_NAME_DESCRIPTION, canBeNull = false)
    private String _description;

    @DatabaseField(columnName = FIELD_NAME_TYPE, canBeNull = false, persisterClass = SfaEnumType.class)
    private PosIssueType _type;

    public EntityState getState() {
        return _state;
    }

    public String getCode() {
        return _code;
    }

    @Override
    public String getName() {
        return _name;
    }

    public String getDescription() {
        return _description;
    }

    /**
     * Code, Name and Description are read with getString, so a missing key throws JSONException;
     * State and Type go through JsonUtility with the nullable flag set to false, matching their
     * not-null columns.
     */
    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        this.setId(UUID.fromString(json.getString("Id")));
        this.updateProperties(
                JsonUtility.GetEnum(json, "State", false, EntityState.class),
                json.getString("Code"),
                json.getString("Name"),
                json.getString("Description"),
                JsonUtility.GetEnum(json, "Type", false, PosIssueType.class));
    }

    /**
     * Replaces all five fields directly, without any requestUpload call; the type is stored here
     * but has no getter in this class.
     */
    public void updateProperties(EntityState state, String code, String name, String description, PosIssueType type) {
        _state = state;
        _code = code;
        _name = name;
        _description = description;
        _type = type;
    }

    /**
     * Marks the reason unchanged through setNotChanged once its upload finishes.
     */
    @Override
    public void finishUpload() {
        this.setNotChanged();
    }
}
