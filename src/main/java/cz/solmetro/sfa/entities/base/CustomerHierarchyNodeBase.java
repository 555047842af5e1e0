/*
 * Persists one node of a customer hierarchy as an ORMLite row and exchanges it with a JSON sync
 * format. The node holds ids of its hierarchy, node type and customer, plus two optional flags.
 * The getters that return objects resolve these ids through getDao(...).load on each call rather
 * than keeping the objects. Each setter changes one field and passes the old and new value to
 * requestUpload, while updateFromJson sets all fields at once through updateProperties without
 * that call. Parent and children are found through the inherited parent id, and getJsonData wraps
 * the current values in the nested Json snapshot.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IHierarchyEntity;
import cz.solmetro.amber.entities.IJsonProvider;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.properties.BooleanProperty;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.utils.HierarchyUtils;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerHierarchy;
import cz.solmetro.sfa.entities.CustomerHierarchyNode;
import cz.solmetro.sfa.entities.CustomerHierarchyNodeType;
import cz.solmetro.sfa.filters.CustomerHierarchyNodeFilter;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerHierarchyNodeBase extends HierarchyCodeTableBase implements IHierarchyEntity<CustomerHierarchyNode>,
        IJsonProvider {

    public static class Fields extends HierarchyCodeTableBase.Fields {
        // name of table
        public static final String TABLE_NAME = "tblCustomerHierarchyNode";

        // field names
        public static final String CUSTOMER_HIERARCHY_ID = "customer_hierarchy_id";
        public static final String NODE_TYPE_ID = "node_type_id";
        public static final String CUSTOMER_ID = "customer_id";
        public static final String ADDING_CHILD_ALLOWED = "adding_child_allowed";
        public static final String ALWAYS_SYNC_TO_CLIENT = "always_sync_to_client";
    }

    /**
     * Property descriptors, each pairing a string resource label with a formatter for object
     * references; the setters pass them to requestUpload to name the value that changed.
     */
    public static class Properties {
        public static final EntityObjectProperty<CustomerHierarchy> CUSTOMER_HIERARCHY = new EntityObjectProperty<CustomerHierarchy>(
                R.string.customer_hierarchy, new DefaultNameFormatter());
        public static final EntityObjectProperty<CustomerHierarchyNodeType> NODE_TYPE = new EntityObjectProperty<CustomerHierarchyNodeType>(
                R.string.node_type, new DefaultNameFormatter());
        public static final EntityObjectProperty<Customer> CUSTOMER = new EntityObjectProperty<Customer>(R.string.customer,
                new DefaultNameFormatter());
        public static final BooleanProperty ADDING_CHILD_ALLOWED = new BooleanProperty(R.string.adding_child_allowed);
        public static final BooleanProperty ALWAYS_SYNC_TO_CLIENT = new BooleanProperty(R.string.always_sync_to_client);
    }

    private static final long serialVersionUID = -4342562593608941827L;

    /**
     * The three id columns are declared non-null, so a row needs all of them set before it is
     * written.
     */
    @DatabaseField(columnName = Fields.CUSTOMER_HIERARCHY_ID, canBeNull = false)
    private UUID _customerHierarchyId;

    @DatabaseField(columnName = Fields.NODE_TYPE_ID, canBeNull = false)
    private UUID _nodeTypeId;

    /**
     * Indexed so that lookups of nodes by customer can use the index.
     */
    @DatabaseField(columnName = Fields.CUSTOMER_ID, canBeNull = false, index = true)
    private UUID _customerId;

    /**
     * Boxed Boolean so the column can hold null, which a primitive boolean could not represent;
     * the JSON read for both flags is nullable to match.
     */
    @DatabaseField(columnName = Fields.ADDING_CHILD_ALLOWED, canBeNull = true)
    private Boolean _addingChildAllowed;

    @DatabaseField(columnName = Fields.ALWAYS_SYNC_TO_CLIENT, canBeNull = true)
    private Boolean _alwaysSyncToClient;

    public UUID getCustomerHierarchyId() {
        return this._customerHierarchyId;
    }

    /**
     * Loads the hierarchy through its DAO on every call; nothing is kept on this object, so
     * repeated calls repeat the lookup.
     */
    public CustomerHierarchy getCustomerHierarchy() {
        return this.getDao(CustomerHierarchy.class).load(this._customerHierarchyId);
    }

    /**
     * The previous id is saved before it is overwritten so that requestUpload receives both old
     * and new values; every setter in this class follows the same read-old, write, report order.
     */
    public void setCustomerHierarchy(CustomerHierarchy customerHierarchy) {
        UUID oldId = this._customerHierarchyId;
        this._customerHierarchyId = getNullableId(customerHierarchy);
        this.requestUpload(Properties.CUSTOMER_HIERARCHY, oldId, this._customerHierarchyId);
    }

    public UUID getNodeTypeId() {
        return this._nodeTypeId;
    }

    public CustomerHierarchyNodeType getNodeType() {
        return this.getDao(CustomerHierarchyNodeType.class).load(this._nodeTypeId);
    }

    public void setNodeType(CustomerHierarchyNodeType nodeType) {
        UUID oldId = this._nodeTypeId;
        this._nodeTypeId = getNullableId(nodeType);
        this.requestUpload(Properties.NODE_TYPE, oldId, this._nodeTypeId);
    }

    public UUID getCustomerId() {
        return this._customerId;
    }

    public Customer getCustomer() {
        return this.getDao(Customer.class).load(this._customerId);
    }

    public void setCustomer(Customer customer) {
        UUID oldId = this._customerId;
        this._customerId = getNullableId(customer);
        this.requestUpload(Properties.CUSTOMER, oldId, this._customerId);
    }

    public Boolean getAddingChildAllowed() {
        return this._addingChildAllowed;
    }

    public void setAddingChildAllowed(Boolean addingChildAllowed) {
        Boolean oldAddingChildAllowed = this._addingChildAllowed;
        this._addingChildAllowed = addingChildAllowed;
        this.requestUpload(Properties.ADDING_CHILD_ALLOWED, oldAddingChildAllowed, addingChildAllowed);
    }

    public Boolean getAlwaysSyncToClient() {
        return this._alwaysSyncToClient;
    }

    public void setAlwaysSyncToClient(Boolean alwaysSyncToClient) {
        Boolean oldAlwaysSyncToClient = this._alwaysSyncToClient;
        this._alwaysSyncToClient = alwaysSyncToClient;
        this.requestUpload(Properties.ALWAYS_SYNC_TO_CLIENT, oldAlwaysSyncToClient, alwaysSyncToClient);
    }

    /**
     * Depth is computed from the stored hierarchy path string, not by walking up through the
     * parents.
     */
    @Override
    public int getHierarchyLevel() {
        return HierarchyUtils.getLevelFromHierarchyPath(getHierarchyPath());
    }

    /**
     * Resolves the parent by loading the inherited parent id with the node DAO.
     */
    public CustomerHierarchyNode getParent() {
        return this.getDao(CustomerHierarchyNode.class).load(super.getParentId());
    }

    /**
     * Only direct children in the Active state are returned: the filter matches rows whose parent
     * id equals this node's id, so grandchildren and inactive nodes are left out.
     */
    @Override
    public List<CustomerHierarchyNode> getHierarchyChildren() {
        CustomerHierarchyNodeFilter filter = new CustomerHierarchyNodeFilter();
        filter.state = EntityState.Active;
        filter.parentId = this.getId();
        return this.getDao(CustomerHierarchyNode.class).getByFilter(filter);
    }

    /**
     * Superclass fields are read first, then the five node fields; the last argument of each read
     * matches the column's nullability, false for the three non-null ids and true for the two
     * nullable flags.
     */
    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        super.updateFromJson(json);

        UUID customerHierarchyId = JsonUtility.GetUUID(json, "CustomerHierarchyId", false);
        UUID nodeTypeId = JsonUtility.GetUUID(json, "NodeTypeId", false);
        UUID customerId = JsonUtility.GetUUID(json, "CustomerId", false);
        Boolean addingChildAllowed = JsonUtility.GetBoolean(json, "AddingChildAllowed", true);
        Boolean alwaysSyncToClient = JsonUtility.GetBoolean(json, "AlwaysSyncToClient", true);

        updateProperties(customerHierarchyId, nodeTypeId, customerId, addingChildAllowed, alwaysSyncToClient);
    }

    /**
     * Assigns all five values directly and, unlike the setters, does not call requestUpload.
     */
    public void updateProperties(UUID customerHierarchyId, UUID nodeTypeId, UUID customerId, Boolean addingChildAllowed,
            Boolean alwaysSyncToClient) {
        this._customerHierarchyId = customerHierarchyId;
        this._nodeTypeId = nodeTypeId;
        this._customerId = customerId;
        this._addingChildAllowed = addingChildAllowed;
        this._alwaysSyncToClient = alwaysSyncToClient;
    }

    /**
     * Marks the entity as not changed once its upload has finished.
     */
    @Override
    public void finishUpload() {
        this.setNotChanged();
    }

    @Override
    public Object getJsonData() {
        return new Json(this);
    }

    /**
     * Flat snapshot of the node's values for JSON serialization, copied once in the constructor;
     * later changes to the entity do not reach an existing Json object because its fields are
     * final.
     */
    public static class Json extends HierarchyCodeTableBase.Json {

        public final UUID customerHierarchyId;

        public final UUID nodeTypeId;

        public final UUID customerId;

        public final Boolean addingChildAllowed;

        public final Boolean alwaysSyncToClient;

        public Json(CustomerHierarchyNodeBase entity) {
            super(entity);
            this.customerHierarchyId = entity.getCustomerHierarchyId();
            this.nodeTypeId = entity.getNodeTypeId();
            this.customerId = entity.getCustomerId();
            this.addingChildAllowed = entity.getAddingChildAllowed();
            this.alwaysSyncToClient = entity.getAlwaysSyncToClient();
        }
    }
}
