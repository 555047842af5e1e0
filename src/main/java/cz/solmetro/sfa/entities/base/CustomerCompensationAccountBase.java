/*
 * Persists a compensation account tied to one customer and one year as an ORMLite row, and
 * exchanges it with JSON. Each setter changes one column and passes the property descriptor, the
 * old value and the new value to requestUpload. updateFromJson instead writes the fields directly
 * through updateProperties, without that call. getJsonData wraps the current fields in a Json
 * snapshot. getActualBalance queries this account's active items through the DAO and sums their
 * values, and that figure is kept out of JSON output.
 */
package cz.solmetro.sfa.entities.base;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.IJsonProvider;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.IntegerProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerCompensationAccountItem;
import cz.solmetro.sfa.filters.CustomerCompensationAccountItemFilter;

import flexjson.JSON;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CustomerCompensationAccountBase extends UploadableEntity implements IJsonProvider, IContextNameProvider {

    /**
     * Only the customer's UUID is stored here, not a Customer reference; getCustomer resolves it
     * through the DAO on every call.
     */
    @DatabaseField(canBeNull = false, columnName = Fields.CUSTOMER_ID)
    private UUID _customerId;

    @DatabaseField(canBeNull = false, columnName = Fields.YEAR)
    private int _year;

    @DatabaseField(canBeNull = false, columnName = Fields.STATE, persisterClass = SfaEnumType.class)
    private EntityState _state;

    /**
     * Column names used by the DatabaseField annotations above; because it extends
     * UploadableEntity.Fields, the inherited column constants are reachable through this class
     * too.
     */
    public static class Fields extends UploadableEntity.Fields {
        public static final String TABLE_NAME = "tblCustomerCompensationAccount";

        public static final String CUSTOMER_ID = "customer_id";
        public static final String YEAR = "year";
        public static final String STATE = "state";
    }

    /**
     * Property descriptors that pair a string resource label with a formatter; the setters pass
     * them to requestUpload to identify which property changed.
     */
    public static class Properties {
        public static final EntityObjectProperty<Customer> CUSTOMER = new EntityObjectProperty<Customer>(
                R.string.customer, new DefaultNameFormatter<Customer>());
        public static final IntegerProperty YEAR = new IntegerProperty(
                R.string.year);
        public static final EntityObjectProperty<EntityState> STATE = new EntityObjectProperty<EntityState>(
                R.string.state, new DefaultContextNameFormatter<EntityState>());
    }

    public UUID getCustomerId() {
        return _customerId;
    }

    public Customer getCustomer() {
        return getDao(Customer.class).load(_customerId);
    }

    /**
     * The old id is captured before getNullableId overwrites the field, so requestUpload receives
     * both the previous and the new id.
     */
    public void setCustomer(Customer customer) {
        UUID oldCustomerId = _customerId;
        _customerId = getNullableId(customer);

        this.requestUpload(Properties.CUSTOMER, oldCustomerId, _customerId);
    }

    public int getYear() {
        return _year;
    }

    public void setYear(int year) {
        int oldYear = _year;
        _year = year;

        this.requestUpload(Properties.YEAR, oldYear, _year);
    }

    public EntityState getState() {
        return _state;
    }

    public void setState(EntityState state) {
        EntityState oldState = _state;
        _state = state;

        this.requestUpload(Properties.STATE, oldState, _state);
    }

    @Override
    public void updateFromJson(JSONObject obj) throws JSONException, SQLException, SfaException {
        setId(JsonUtility.GetUUID(obj, "Id", false));
        updateProperties(
                JsonUtility.GetUUID(obj, "CustomerId", false),
                JsonUtility.GetInteger(obj, "Year", false),
                JsonUtility.GetEnum(obj, "State", false, EntityState.class)
        );
    }

    /**
     * Assigns all three fields directly, bypassing the setters, so no requestUpload call happens
     * for values loaded from JSON.
     */
    public void updateProperties(UUID customerId, int year, EntityState state) {
        _customerId = customerId;
        _year = year;
        _state = state;
    }

    @Override
    public void finishUpload() {
        setNotChanged();
    }

    @Override
    public Object getJsonData() {
        return new Json(this);
    }

    @Override
    public String getName(Context context) {
        // Joins the loaded customer's name and the year with a single space; the customer is
        // fetched through the DAO on each call.
        return this.getCustomer().getName() + " " + Integer.toString(_year);
    }

    /**
     * Flexjson's include = false keeps this computed, query-backed value out of serialized output.
     */
    @JSON(include = false)
    public SfaDecimal getActualBalance() {
        // Only items of this account that are in state Active count. With no matching items the
        // loop never runs and zero is returned; for two items of 10 and 5.5 the total goes 0, then
        // 10, then 15.5.
        CustomerCompensationAccountItemFilter filter = new CustomerCompensationAccountItemFilter();
        filter.customerCompensationAccountId = getId();
        filter.state = EntityState.Active;

        List<CustomerCompensationAccountItem> items  = this.getDao(CustomerCompensationAccountItem.class).getByFilter(filter);

        SfaDecimal total = new SfaDecimal("0");
        for (CustomerCompensationAccountItem item : items) {
            total = total.add(item.getValue());
        }

        return total;
    }

    /**
     * Snapshot for serialization: it copies field references at construction, so later setter
     * calls do not change a Json that was already built.
     */
    public static class Json extends SfaEntity.Json {
        public final UUID customerId;
        public final int year;
        public final EntityState state;

        public Json(CustomerCompensationAccountBase entity){
            super(entity);
            customerId = entity._customerId;
            year = entity._year;
            state = entity._state;
        }
    }

    /**
     * Used by Java serialization; changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 3393052234409364040L;
}
