/*
 * Persists a customer hierarchy node type as a code-table row and fills it from a JSON sync
 * message. Its position and flags are primitive, non-null columns, unlike the nullable flags on
 * the node entity. There are no setters: values change only through updateFromJson, which reads
 * the superclass fields first and then hands the four type fields to updateProperties. The owning
 * hierarchy is loaded from its id on demand.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.CodeTableBase;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.properties.BooleanProperty;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.IntegerProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CustomerHierarchy;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerHierarchyNodeTypeBase extends CodeTableBase {

    public static class Fields extends CodeTableBase.Fields {
        // name of table
        public static final String TABLE_NAME = "tblCustomerHierarchyNodeType";

        // field names
        public static final String POSITION = "position";
        public static final String ADDING_CHILD_ALLOWED = "adding_child_allowed";
        public static final String ALWAYS_SYNC_TO_CLIENT = "always_sync_to_client";
        public static final String CUSTOMER_HIERARCHY_ID = "customer_hierarchy_id";
    }

    /**
     * Descriptors pairing each value with its string resource label, and the hierarchy reference
     * with a name formatter.
     */
    public static class Properties {
        public static final IntegerProperty POSITION = new IntegerProperty(R.string.position);
        public static final BooleanProperty ADDING_CHILD_ALLOWED = new BooleanProperty(R.string.adding_child_allowed);
        public static final BooleanProperty ALWAYS_SYNC_TO_CLIENT = new BooleanProperty(R.string.always_sync_to_client);
        public static final EntityObjectProperty<CustomerHierarchy> CUSTOMER_HIERARCHY = new EntityObjectProperty<CustomerHierarchy>(
                R.string.customer_hierarchy, new DefaultNameFormatter());
    }

    private static final long serialVersionUID = 1L;

    /**
     * Primitive int in a non-null column, so a new object holds 0 until updateProperties assigns
     * it.
     */
    @DatabaseField(columnName = Fields.POSITION, canBeNull = false)
    private int _position;

    /**
     * Primitive booleans, so a new object holds false for both flags until updateProperties runs.
     */
    @DatabaseField(columnName = Fields.ADDING_CHILD_ALLOWED, canBeNull = false)
    private boolean _addingChildAllowed;

    @DatabaseField(columnName = Fields.ALWAYS_SYNC_TO_CLIENT, canBeNull = false)
    private boolean _alwaysSyncToClient;

    @DatabaseField(columnName = Fields.CUSTOMER_HIERARCHY_ID, canBeNull = false)
    private UUID _customerHierarchyId;

    public int getPosition() {
        return this._position;
    }

    public boolean getAddingChildAllowed() {
        return this._addingChildAllowed;
    }

    public boolean getAlwaysSyncToClient() {
        return this._alwaysSyncToClient;
    }

    public UUID getCustomerHierarchyId() {
        return this._customerHierarchyId;
    }

    /**
     * Looks the hierarchy up through its DAO on every call; the result is not kept on this object.
     */
    public CustomerHierarchy getCustomerHierarchy() {
        return this.getDao(CustomerHierarchy.class).load(this._customerHierarchyId);
    }

    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        super.updateFromJson(json);
        // Every read passes false as the last argument, matching the non-null columns these values
        // are stored in.
        int position = JsonUtility.GetInteger(json, "Position", false);
        boolean addingChildAllowed = JsonUtility.GetBoolean(json, "AddingChildAllowed", false);
        boolean alwaysSyncToClient = JsonUtility.GetBoolean(json, "AlwaysSyncToClient", false);
        UUID customerHierarchyId = JsonUtility.GetUUID(json, "CustomerHierarchyId", false);

        updateProperties(position, addingChildAllowed, alwaysSyncToClient, customerHierarchyId);
    }

    /**
     * Assigns the four values directly with no change tracking, so it can also fill the entity
     * outside the JSON path.
     */
    public void updateProperties(int position, boolean addingChildAllowed, boolean alwaysSyncToClient, UUID customerHierarchyId) {
        this._position = position;
        this._addingChildAllowed = addingChildAllowed;
        this._alwaysSyncToClient = alwaysSyncToClient;
        this._customerHierarchyId = customerHierarchyId;
    }
}
