/*
 * Maps a row of the tblSecondaryPlacementLocation table to a named, ordered lookup entity that is
 * filled from a JSON object. ORMLite persists five non-null columns whose names come from the
 * nested Fields constants. updateFromJson sets the id and then overwrites all five fields from the
 * Id, Code, Name, Description, State and Position keys. The class is abstract, so a concrete
 * subclass is what gets stored and loaded.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SecondaryPlacementLocationBase extends SfaEntity implements INameProvider {
    private static final long serialVersionUID = -3441731643795844849L;

    @DatabaseField(canBeNull = false, columnName = Fields.CODE)
    private String _code;

    @DatabaseField(canBeNull = false, columnName = Fields.DESCRIPTION)
    private String _description;

    @DatabaseField(canBeNull = false, columnName = Fields.NAME)
    private String _name;

    @DatabaseField(canBeNull = false, columnName = Fields.POSITION)
    private int _position;

    /**
     * State is persisted through the SfaEnumType persister class and, like every column here, is
     * declared non-null.
     */
    @DatabaseField(canBeNull = false, columnName = Fields.STATE, persisterClass = SfaEnumType.class)
    private EntityState _state;

    @Override
    public String getName() {
        return _name;
    }

    public String getCode() {
        return _code;
    }

    public String getDescription() {
        return _description;
    }

    public EntityState getState() {
        return _state;
    }

    public int getPosition() {
        return _position;
    }

    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        // The id is set before the columns. State and Position pass the same false flag as Id,
        // while Code, Name and Description use the overload without a flag.
        setId(JsonUtility.GetUUID(json, "Id", false));
        _code = JsonUtility.GetString(json, "Code");
        _name = JsonUtility.GetString(json, "Name");
        _description = JsonUtility.GetString(json, "Description");
        _state = JsonUtility.GetEnum(json, "State", false, EntityState.class);
        _position = JsonUtility.GetInteger(json, "Position", false);
    }

    /**
     * Holds the column names used by the annotations above, so a rename only needs the constant
     * changed. Extending SfaEntity.Fields lets the inherited column constants be reached through
     * this same class, and TABLE_NAME names the table.
     */
    public static class Fields extends SfaEntity.Fields {
        public static final String TABLE_NAME = "tblSecondaryPlacementLocation";
        public static final String NAME = "name";
        public static final String POSITION = "position";
        public static final String CODE = "code";
        public static final String DESCRIPTION = "description";
        public static final String STATE = "state";
    }
}
