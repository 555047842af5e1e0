/*
 * Maps one presentation row in tblPresentation, filled from server JSON, with its type and area
 * scope kept as UUID columns. Its active items are not a column: getItems queries them once by
 * this presentation's id and caches the list in the instance. getItemsSortedByPosition reorders
 * that same cached list. nameComparator orders presentations by name for display lists.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.Presentation;
import cz.solmetro.sfa.entities.PresentationItem;
import cz.solmetro.sfa.entities.PresentationType;
import cz.solmetro.sfa.filters.PresentationItemFilter;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PresentationBase extends UploadableEntity implements Serializable {

    private static final long serialVersionUID = 145404818117798817L;

    public static final String TABLE_NAME = "tblPresentation";

    public static final String FIELD_NAME_CODE = "code";

    public static final String FIELD_NAME_NAME = "name";

    public static final String FIELD_NAME_TYPE_ID = "type_id";

    public static final String FIELD_NAME_VALID_FROM = "valid_from";

    public static final String FIELD_NAME_VALID_TO = "valid_to";

    public static final String FIELD_NAME_COMMENT = "comment";

    public static final String FIELD_NAME_STATE = "state";

    public static final String FIELD_NAME_AREA_SCOPES_ID = "area_scopes_id";

    /**
     * Compares names ignoring case, so "alpha" sorts before "Beta" even though plain
     * String.compareTo puts uppercase letters first.
     */
    public static final Comparator<Presentation> nameComparator = new Comparator<Presentation>() {
        @Override
        public int compare(Presentation lhs, Presentation rhs) {
            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
    };

    @DatabaseField(columnName = FIELD_NAME_CODE, canBeNull = false)
    private String _code;

    @DatabaseField(columnName = FIELD_NAME_NAME, canBeNull = false)
    private String _name;

    @DatabaseField(columnName = FIELD_NAME_TYPE_ID, canBeNull = false)
    private UUID _typeUid;

    @DatabaseField(columnName = FIELD_NAME_VALID_FROM, canBeNull = true, persisterClass = SfaDateType.class)
    private SfaDate _validFrom;

    @DatabaseField(columnName = FIELD_NAME_VALID_TO, canBeNull = true, persisterClass = SfaDateType.class)
    private SfaDate _validTo;

    @DatabaseField(columnName = FIELD_NAME_COMMENT, canBeNull = false)
    private String _comment;

    @DatabaseField(columnName = FIELD_NAME_STATE, canBeNull = false, persisterClass = SfaEnumType.class)
    private EntityState _state;

    @DatabaseField(columnName = FIELD_NAME_AREA_SCOPES_ID, canBeNull = true)
    private UUID _areaScopesId;

    /**
     * Lazy cache for getItems; it has no DatabaseField annotation, so it is never stored and
     * starts null on each loaded instance.
     */
    private List<PresentationItem> _items = null;

    @JSON(include = true)
    public String getName() {
        return _name;
    }

    @JSON(include = true)
    public String getCode() {
        return _code;
    }

    @JSON(include = true)
    public UUID getTypeUid() {
        return _typeUid;
    }

    /**
     * Excluded from JSON and loaded from its DAO on each call; only the UUID is exported, through
     * getTypeUid.
     */
    @JSON(include = false)
    public PresentationType getType() {
        return getDao(PresentationType.class).load(_typeUid);
    }

    @JSON(include = true)
    public SfaDate getValidFrom() {
        return _validFrom;
    }

    @JSON(include = true)
    public SfaDate getValidTo() {
        return _validTo;
    }

    @JSON(include = true)
    public String getComment() {
        return _comment;
    }

    @JSON(include = true)
    public EntityState getState() {
        return _state;
    }

    /**
     * Excluded from JSON output, unlike the other columns, although updateFromJson still reads it.
     */
    @JSON(include = false)
    public UUID getAreaScopesId() {
        return _areaScopesId;
    }


    /**
     * The first call loads the items whose PresentationId is this entity's id and whose state is
     * Active. Later calls return the same list without querying again, so this instance does not
     * see items added or changed afterwards.
     */
    public List<PresentationItem> getItems() throws SQLException {
        if (_items == null) {
            PresentationItemFilter filter = new PresentationItemFilter();
            filter.PresentationId = getId();
            filter.State = EntityState.Active;
            _items = getDao(PresentationItem.class).getByFilter(filter);
        }
        return _items;
    }

    /**
     * Sorts the cached list in place with PresentationItem.positionComparator, so every later
     * getItems call also returns items in position order.
     */
    @JSON(include = false)
    public List<PresentationItem> getItemsSortedByPosition() throws SQLException {
        Collections.sort(getItems(), PresentationItem.positionComparator);
        return getItems();
    }

    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        this.setId(UUID.fromString(json.getString("Id")));

        // Every value is read into a local first and then applied in one updateProperties call;
        // TypeId and State are passed as not nullable while ValidFrom, ValidTo and AreaScopesId
        // are nullable, matching the column declarations.
        String name = JsonUtility.GetString(json, "Name");
        String code = JsonUtility.GetString(json, "Code");
        UUID typeUid = JsonUtility.GetUUID(json, "TypeId", false);
        SfaDate validFrom = JsonUtility.GetSfaDate(json, "ValidFrom", true);
        SfaDate validTo = JsonUtility.GetSfaDate(json, "ValidTo", true);
        String comment = JsonUtility.GetString(json, "Comment");
        EntityState state = JsonUtility.GetEnum(json, "State", false, EntityState.class);
        UUID areaScopesId = JsonUtility.GetUUID(json, "AreaScopesId", true);

        this.updateProperties(
                name,
                code,
                typeUid,
                validFrom,
                validTo,
                comment,
                state,
                areaScopesId
        );
    }

    /**
     * Overwrites all eight columns directly, without requestUpload, and leaves the cached item
     * list as it is.
     */
    public void updateProperties(
            String name,
            String code,
            UUID typeUid,
            SfaDate validFrom,
            SfaDate validTo, String comment, EntityState state,
            UUID areaScopesId) {
        _name = name;
        _code = code;
        _typeUid = typeUid;
        _validFrom = validFrom;
        _validTo = validTo;
        _comment = comment;
        _state = state;
        _areaScopesId = areaScopesId;
    }

    /**
     * Marks the presentation unchanged with setNotChanged once its upload finishes.
     */
    @Override
    public void finishUpload() {
        this.setNotChanged();
    }
}
