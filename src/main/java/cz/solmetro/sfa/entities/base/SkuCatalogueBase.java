/*
 * Maps an SKU catalogue row of tblSkuCatalogue: a named, typed and prioritized set of SKUs with an
 * optional validity period and a record of who last updated it. updateFromJson converts server
 * JSON, including ASP-style date strings, into fields through updateProperties, then sets the main
 * customer link on its own. Getters marked for flexjson form the serialized view; getUpdatedBy
 * loads a user through the DAO and is left out. getItems and getItemCount query the Sku DAO for
 * active SKUs belonging to this catalogue, so both read storage on every call.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.properties.SfaDateProperty;
import cz.solmetro.amber.utils.DateUtils;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.amber.utils.ToStringHelper;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.IColorProvider;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuCatalogueType;
import cz.solmetro.sfa.filters.SkuFilter;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SkuCatalogueBase extends UploadableEntity implements Serializable, INameProvider, IColorProvider {

    private static final long serialVersionUID = -776364919654527170L;

    public static final String TABLE_NAME = "tblSkuCatalogue";

    public static final String FIELD_NAME_VALID_FROM = "valid_from";
    public static final String FIELD_NAME_VALID_TO = "valid_to";
    public static final String FIELD_NAME_UPDATED_DATE = "updated_date";
    public static final String FIELD_NAME_UPDATED_BY_UID = "updated_by_id";
    public static final String FIELD_NAME_NAME = "name";
    public static final String FIELD_NAME_DESCRIPTION = "description";
    public static final String FIELD_NAME_STATE = "state";
    public static final String FIELD_NAME_TYPE = "type";
    public static final String FIELD_NAME_PRIORITY = "priority";

    public static final String FIELD_NAME_CODE = "code";
    public static final String FIELD_NAME_COLOR = "color";
    public static final String FIELD_NAME_MAIN_CUSTOMER_ID = "main_customer_id";

    /**
     * Display descriptors for the two validity dates, labelled by string resources.
     */
    public static class Properties {
        public static final SfaDateProperty VALID_FROM = new SfaDateProperty(R.string.valid_from);
        public static final SfaDateProperty VALID_TO = new SfaDateProperty(R.string.valid_to);
    }

    /**
     * The validity bounds are the only nullable date columns. The updated date and the updating
     * user's id are declared non-null.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_VALID_FROM, persisterClass = SfaDateType.class)
    private SfaDate _validFrom;

    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_VALID_TO, persisterClass = SfaDateType.class)
    private SfaDate _validTo;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_UPDATED_DATE, persisterClass = SfaDateType.class)
    private SfaDate _updatedDate;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_UPDATED_BY_UID)
    private UUID _updatedByUid;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_NAME)
    private String _name;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_DESCRIPTION)
    private String _description;

    @DatabaseField(columnName = FIELD_NAME_STATE, persisterClass = SfaEnumType.class, canBeNull = false)
    private EntityState _state;

    @DatabaseField(columnName = FIELD_NAME_TYPE, persisterClass = SfaEnumType.class, canBeNull = false)
    private SkuCatalogueType _type;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_PRIORITY)
    private int _priority;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_COLOR)
    private String _color;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_CODE)
    private String _code;

    /**
     * Only updateFromJson fills this field; updateProperties does not. Callers that use
     * updateProperties alone leave it unchanged.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_MAIN_CUSTOMER_ID)
    private UUID mainCustomerId;

    @JSON(include = true)
    public String getCode() {
        return _code;
    }

    @Override
    @JSON(include = true)
    public String getName() {
        return _name;
    }

    @JSON(include = true)
    public String getDescription() {
        return _description;
    }

    @JSON(include = true)
    public EntityState getState() {
        return _state;
    }

    @JSON(include = true)
    public SkuCatalogueType getType() {
        return _type;
    }

    @JSON(include = true)
    public int getPriority() {
        return _priority;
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
    public SfaDate getUpdatedDate() {
        return _updatedDate;
    }

    @JSON(include = true)
    public UUID getUpdatedByUid() {
        return _updatedByUid;
    }

    /**
     * Excluded from JSON output because it triggers a DAO load. It loads the user by the stored id
     * on each call.
     */
    @JSON(include = false)
    public User getUpdatedBy() {
        return getDao(User.class).load(_updatedByUid);
    }

    @Override
    @JSON(include = true)
    public String getColor() {
        return _color;
    }

    @Override
    public void updateFromJson(final JSONObject json) throws JSONException,
            SQLException, SfaException {
        // The json argument is not checked for null. The id is set before the remaining keys are
        // read, so a later failure leaves the new id with the old values.
        this.setId(UUID.fromString(json.getString("Id")));

        // An absent or JSON-null UpdatedById becomes null; any other value must parse as a UUID.
        final UUID uid = !json.isNull("UpdatedById") ?
                UUID.fromString(json.getString("UpdatedById")) : null;

        // ValidFrom, ValidTo and UpdatedDate are read with getString, so these keys must be
        // present even though the validity columns are nullable. getSfaDateFromAspJson then
        // converts each string into an SfaDate.
        this.updateProperties(json.getString("Code"),
                json.getString("Name"),
                json.getString("Description"),
                JsonUtility.GetEnum(json, "State", false, EntityState.class),
                JsonUtility.GetEnum(json, "Type", false, SkuCatalogueType.class),
                json.getInt("Priority"),
                DateUtils.getSfaDateFromAspJson(json.getString("ValidFrom")),
                DateUtils.getSfaDateFromAspJson(json.getString("ValidTo")),
                DateUtils.getSfaDateFromAspJson(json.getString("UpdatedDate")),
                uid,
                JsonUtility.GetString(json, "Color", false)
        );

        this.mainCustomerId = JsonUtility.GetUUID(json, "MainCustomerId", true);
    }

    /**
     * Plain assignment of eleven fields with no requestUpload calls. This class has no setters, so
     * its data changes only through this method and updateFromJson. The parameter updateDate fills
     * _updatedDate.
     */
    public void updateProperties(final String code, final String name,
                                 final String description, final EntityState state, final SkuCatalogueType type,
                                 final int priority, final SfaDate validFrom, final SfaDate validTo,
                                 final SfaDate updateDate, final UUID updatedByUid, final String color) {
        _code = code;
        _name = name;
        _description = description;
        _state = state;
        _type = type;
        _priority = priority;
        _validFrom = validFrom;
        _validTo = validTo;
        _updatedDate = updateDate;
        _updatedByUid = updatedByUid;
        _color = color;
    }

    @Override
    public void finishUpload() {
        // Once an upload finishes, setNotChanged in the base class resets the changed state, as in
        // the brand entity.
        setNotChanged();
    }

    @Override
    public String toString() {
        // Appends Code and Name to the parent's string form through ToStringHelper.
        return new ToStringHelper(this, super.toString(), true).add("Code", _code).add("Name", _name).toString();
    }

    public List<Sku> getItems() {
        // Builds a new filter on each call that limits the results to Active SKUs whose catalogue
        // id equals this catalogue's id. SKUs in other states are not returned.
        final SkuFilter filter = new SkuFilter();
        filter.state = EntityState.Active;
        filter.catalogueId = this.getId();
        return getDao(Sku.class).getByFilter(filter);
    }

    public int getItemCount() {
        // Loads the full list and counts it. For example, a catalogue with 40 active SKUs loads
        // all 40 entities just to return 40, so a caller that needs both the list and the count
        // should call getItems once.
        return getItems().size();
    }

}
