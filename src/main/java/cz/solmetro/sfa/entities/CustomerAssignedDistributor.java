/*
 * Persisted link between a customer and a distributor, with a position and an entity state.
 * Related entities are loaded by id through getDao whenever they are requested. Each setter passes
 * the old and new value to requestUpload under a descriptor from Properties. updateFromJson and
 * updateProperties assign the fields directly instead. getJsonData returns a Json snapshot, and
 * Fields holds the column names used by the annotations.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IJsonProvider;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.IntegerProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblCustomerAssignedDistributor")
public class CustomerAssignedDistributor extends UploadableEntity implements Serializable, IJsonProvider {

    /**
     * Serial version id.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The column is declared NOT NULL, so a distributor id must be set before the row is stored.
     */
    @DatabaseField(columnName = Fields.CUSTOMER_DISTRIBUTOR_ID, canBeNull = false)
    private UUID _customerDistributorId;

    @DatabaseField(columnName = Fields.CUSTOMER_ID, canBeNull = false)
    private UUID _customerId;

    @DatabaseField(columnName = Fields.POSITION, canBeNull = false)
    private int _position;

    /**
     * The enum is stored through the SfaEnumType persister rather than the default enum mapping.
     */
    @DatabaseField(columnName = Fields.STATE, canBeNull = false, persisterClass = SfaEnumType.class)
    private EntityState _state;

    public UUID getCustomerId() {
        return _customerId;
    }

    /**
     * Each call loads the customer through its DAO; the entity keeps only the id, not the loaded
     * object.
     */
    public Customer getCustomer() {
        return getDao(Customer.class).load(_customerId);
    }

    public void setCustomer(Customer customer) {
        // Arguments are evaluated left to right, so the old id is read before the assignment
        // replaces it, and requestUpload receives both the old and the new value.
        requestUpload(Properties.CUSTOMER, _customerId, _customerId = getNullableId(customer));
    }

    public UUID getCustomerDistributorId() {
        return _customerDistributorId;
    }

    public CustomerDistributor getCustomerDistributor() {
        return getDao(CustomerDistributor.class).load(_customerDistributorId);
    }

    public void setCustomerDistributor(CustomerDistributor customerDistributor) {
        requestUpload(Properties.CUSTOMER_DISTRIBUTOR, _customerDistributorId, _customerDistributorId = getNullableId(customerDistributor));
    }

    /**
     * Sets the distributor by id alone, without loading the entity, and reports the change under
     * the same property as setCustomerDistributor.
     */
    public void setCustomerDistributorId(UUID customerDistributorId) {
        requestUpload(Properties.CUSTOMER_DISTRIBUTOR, _customerDistributorId, _customerDistributorId = customerDistributorId);
    }

    public int getPosition() {
        return _position;
    }

    public void setPosition(int position) {
        requestUpload(Properties.POSITION, _position, _position = position);
    }

    public EntityState getState() {
        return _state;
    }

    public void setState(EntityState state) {
        requestUpload(Properties.STATE, _state, _state = state);
    }

    @Override
    public void updateFromJson(JSONObject jObject) throws JSONException, SQLException, SfaException {
        // The id is set first, then the other fields are assigned through updateProperties. Unlike
        // the setters, no change is reported to requestUpload.
        this.setId(JsonUtility.GetUUID(jObject, "Id", false));
        updateProperties(
                JsonUtility.GetUUID(jObject, "CustomerId", false),
                JsonUtility.GetUUID(jObject, "CustomerDistributorId", false),
                JsonUtility.GetInteger(jObject, "Position", false),
                JsonUtility.GetEnum(jObject, "State", false, EntityState.class));
    }

    /**
     * Plain assignment of all four fields, with no change reported to requestUpload.
     */
    public void updateProperties(UUID customerId, UUID distributorId, int position, EntityState state) {
        _customerId = customerId;
        _customerDistributorId = distributorId;
        _position = position;
        _state = state;
    }

    @Override
    public void finishUpload() {
        // Once the upload finishes, the entity is marked unchanged through setNotChanged.
        setNotChanged();
    }

    @Override
    public Object getJsonData() {
        return new Json(this);
    }

    /**
     * Column names for this table, added to the column names inherited from
     * UploadableEntity.Fields.
     */
    public static class Fields extends UploadableEntity.Fields {

        public static final String TABLE_NAME = "tblCustomerAssignedDistributor";
        public static final String CUSTOMER_ID = "customer_id";
        public static final String CUSTOMER_DISTRIBUTOR_ID = "customer_distributor_id";
        public static final String POSITION = "position";
        public static final String STATE = "state";

    }

    /**
     * Descriptors passed to requestUpload by the setters. Each carries a label string resource,
     * and the object properties also carry a formatter for displaying the value.
     */
    public static class Properties {

        public static final EntityObjectProperty<Customer> CUSTOMER = new EntityObjectProperty<>(R.string.customer, new DefaultNameFormatter());
        public static final EntityObjectProperty<CustomerDistributor> CUSTOMER_DISTRIBUTOR = new EntityObjectProperty<>(R.string.distributor, new DefaultNameFormatter());
        public static final IntegerProperty POSITION = new IntegerProperty(R.string.position);
        public static final EntityObjectProperty<EntityState> STATE = new EntityObjectProperty<>(R.string.state,  new DefaultContextNameFormatter());

    }

    /**
     * Snapshot for JSON output. It copies the four values from the getters at construction, on top
     * of what the base SfaEntity.Json captures.
     */
    public static class Json extends cz.solmetro.amber.entities.SfaEntity.Json {

        public final UUID customerId;
        public final UUID customerDistributorId;
        public final int position;
        public final EntityState state;

        public Json(CustomerAssignedDistributor item) {
            super(item);
            customerId = item.getCustomerId();
            customerDistributorId = item.getCustomerDistributorId();
            position = item.getPosition();
            state = item.getState();
        }

    }

}
