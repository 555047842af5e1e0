/*
 * Persists one node of a customer network tree as an ORMLite row, holding its parent id and
 * precomputed hierarchy index, path and name columns. Sync data enters through updateFromJson,
 * which parses the id and every column and passes them to updateProperties in one call. Navigation
 * goes through the DAO: getParent loads the row named by parentId, getHierarchyChildren queries
 * active rows whose parent is this id, and getHierarchyLevel derives depth from the stored path.
 * After an upload, finishUpload only clears the changed flag.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IHierarchyEntity;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.HierarchyUtils;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.CustomerNetwork;
import cz.solmetro.sfa.filters.CustomerNetworkFilter;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for CustomerNetwork, which is the type the DAO loads, so parent and child lookups
 * return that subclass rather than this base.
 */
public abstract class CustomerNetworkBase extends UploadableEntity implements Serializable, INameProvider, IHierarchyEntity<CustomerNetwork>
{
    private static final long serialVersionUID = -116493383254246458L;

    /** 
     * Table name. 
     */
    public static final String TABLE_NAME = "tblCustomerNetwork";

    /** 
     * State field name. 
     */
    public static final String FIELD_NAME_STATE = "state";

    /**
     * Code field name.
     */
    public static final String FIELD_NAME_CODE = "code";

    /**
     * Name field name.
     */
    public static final String FIELD_NAME_NAME = "name";

    /**
     * Description field name.
     */
    public static final String FIELD_NAME_DESCRIPTION = "description";

    /**
     * Parent id field name.
     */
    public static final String FIELD_NAME_PARENT_ID = "parent_id";

    /**
     * Hierarchy index field name.
     */
    public static final String FIELD_NAME_HIERARCHY_INDEX = "hierarchy_index";

    /**
     * Hierarchy path field name.
     */
    public static final String FIELD_NAME_HIERARCHY_PATH = "hierarchy_path";

    /**
     * Hierarchy name field name.
     */
    public static final String FIELD_NAME_HIERARCHY_NAME = "hierarchy_name";

    /** 
     * State. 
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_STATE, persisterClass = SfaEnumType.class)
    private EntityState state;

    /**
     * Code.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_CODE)
    private String code;

    /**
     * Name.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_NAME)
    private String name;

    /**
     * Description.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_DESCRIPTION)
    private String description;

    /**
     * Parent id.
     */
    @DatabaseField(columnName = FIELD_NAME_PARENT_ID, canBeNull = true)
    private UUID parentId;

    /**
     * Hierarchy index.
     */
    @DatabaseField(columnName = FIELD_NAME_HIERARCHY_INDEX, canBeNull = false, index = true)
    private int hierarchy_index;

    /**
     * Hierarchy path.
     */
    @DatabaseField(columnName = FIELD_NAME_HIERARCHY_PATH, canBeNull = false)
    private String hierarchy_path;

    /**
     * Hierarchy name.
     */
    @DatabaseField(columnName = FIELD_NAME_HIERARCHY_NAME, canBeNull = false)
    private String hierarchy_name;

    /** 
     * Returns a state.
     * 
     * @return State.
     */
    public EntityState getState()
    {
        return this.state;
    }

    /**
     * Returns a code.
     * 
     * @return Code.
     */
    public String getCode()
    {
        return this.code;
    }

    /**
     * Returns a name.
     * 
     * @return Name.
     */
    @Override
    public String getName()
    {
        return this.name;
    }

    /**
     * Returns a description.
     *
     * @return Description.
     */
    public String getDescription()
    {
        return this.description;
    }

    /**
     * Returns a parent id.
     * 
     * @return Parent id.
     */
    public UUID getParentId()
    {
        return this.parentId;
    }

    /**
     * Returns a hierarchy index.
     * 
     * @return hierarchy index.
     */
    @Override
    public int getHierarchyIndex()
    {
        return hierarchy_index;
    }

    /**
     * Returns a hierarchy path.
     * 
     * @return Hierarchy path.
     */
    @Override
    public String getHierarchyPath()
    {
        return hierarchy_path;
    }

    /**
     * Returns a hierarchy name.
     * 
     * @return Hierarchy name.
     */
    @Override
    public String getHierarchyName()
    {
        return hierarchy_name;
    }

    /**
     * The parent is looked up by id on each call rather than held as a field; parentId is
     * nullable, so for a root node this passes null to load.
     */
    public CustomerNetwork getParent()
    {
        return getDao(CustomerNetwork.class).load(this.parentId);
    }

    /**
     * Id and every column except ParentId are required: getString and getInt throw JSONException
     * when a key is absent, and UUID.fromString throws IllegalArgumentException on a malformed id,
     * leaving the id possibly set but the other fields unchanged.
     */
    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
    {
        setId(UUID.fromString(json.getString("Id")));

        this.updateProperties(JsonUtility.GetEnum(json, "State", false, EntityState.class),
                json.getString("Code"), json.getString("Name"), json.getString("Description"),
                json.isNull("ParentId") ? null : UUID.fromString(json.getString("ParentId")), json.getInt("HierarchyIndex"),
                json.getString("HierarchyPath"), json.getString("HierarchyName"));
    }

    /**
     * Overwrites all eight columns together without setting the id or requesting an upload, so
     * callers that need the id set it first, as updateFromJson does.
     */
    public void updateProperties(EntityState state, String code, String name, String description,
            UUID parentId, int hierarchy_index, String hierarchy_path, String hierarchy_name)
    {
        this.state = state;
        this.code = code;
        this.name = name;
        this.description = description;
        this.parentId = parentId;
        this.hierarchy_index = hierarchy_index;
        this.hierarchy_path = hierarchy_path;
        this.hierarchy_name = hierarchy_name;
    }

    /**
     * Runs after the row has been uploaded; it only marks the entity as not changed and does no
     * other cleanup.
     */
    @Override
    public void finishUpload()
    {
        this.setNotChanged();
    }

    /**
     * Depth is parsed from the stored hierarchy path rather than by walking parent ids, so it
     * reflects the path as last written by updateProperties.
     */
    @Override
    public int getHierarchyLevel()
    {
        return HierarchyUtils.getLevelFromHierarchyPath(this.getHierarchyPath());
    }

    /**
     * Children are rows whose parentId equals this id and whose state is Active; inactive children
     * are left out, and the list order is whatever the filter query returns.
     */
    @Override
    public List<CustomerNetwork> getHierarchyChildren()
    {
        CustomerNetworkFilter filter = new CustomerNetworkFilter();
        filter.state = EntityState.Active;
        filter.parentId = this.getId();
        return getDao(CustomerNetwork.class).getByFilter(filter);
    }
}
