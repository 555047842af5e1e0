/*
 * Persists an assignment of a merchandiser and a merchandising service to a customer, with one
 * availability value per weekday and an entity state, and builds a display text from that
 * availability. Data enters through updateFromJson, which sets the id itself and then passes every
 * other field to updateProperties; the class has no setters. Related objects are loaded by id
 * through the DAO on each getter call. getMerchandiserAvailabilityInfo reads the seven weekday
 * values from Monday to Sunday and is excluded from flexjson output.
 */
package cz.solmetro.sfa.entities.base;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.IntegerProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.Merchandiser;
import cz.solmetro.sfa.entities.MerchandisingService;

import flexjson.JSON;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CustomerMerchandiserBase extends SfaEntity {

    public static class Fields extends SfaEntity.Fields {

        // name of table
        public static final String TABLE_NAME = "tblCustomerMerchandiser";

        // field names
        public static final String CUSTOMER_ID = "customer_id";
        public static final String MERCHANDISER_ID = "merchandiser_id";
        public static final String MERCHANDISING_SERVICE_ID = "merchandising_service_id";
        public static final String AVAILABILITY_MONDAY = "availability_monday";
        public static final String AVAILABILITY_TUESDAY = "availability_tuesday";
        public static final String AVAILABILITY_WEDNESDAY = "availability_wednesday";
        public static final String AVAILABILITY_THURSDAY = "availability_thursday";
        public static final String AVAILABILITY_FRIDAY = "availability_friday";
        public static final String AVAILABILITY_SATURDAY = "availability_saturday";
        public static final String AVAILABILITY_SUNDAY = "availability_sunday";
        public static final String STATE = "state";
    }

    /**
     * Descriptors pairing each value with a string resource label; the references carry name
     * formatters and the weekday values are integer properties.
     */
    public static class Properties {
        public static final EntityObjectProperty<Customer> CUSTOMER = new EntityObjectProperty<Customer>(R.string.customer,
                new DefaultNameFormatter());
        public static final EntityObjectProperty<Merchandiser> MERCHANDISER = new EntityObjectProperty<Merchandiser>(
                R.string.merchandiser, new DefaultContextNameFormatter());
        public static final EntityObjectProperty<MerchandisingService> MERCHANDISING_SERVICE = new EntityObjectProperty<MerchandisingService>(
                R.string.merchandising_service, new DefaultContextNameFormatter());
        public static final IntegerProperty AVAILABILITY_MONDAY = new IntegerProperty(R.string.availability_monday);
        public static final IntegerProperty AVAILABILITY_TUESDAY = new IntegerProperty(R.string.availability_tuesday);
        public static final IntegerProperty AVAILABILITY_WEDNESDAY = new IntegerProperty(R.string.availability_wednesday);
        public static final IntegerProperty AVAILABILITY_THURSDAY = new IntegerProperty(R.string.availability_thursday);
        public static final IntegerProperty AVAILABILITY_FRIDAY = new IntegerProperty(R.string.availability_friday);
        public static final IntegerProperty AVAILABILITY_SATURDAY = new IntegerProperty(R.string.availability_saturday);
        public static final IntegerProperty AVAILABILITY_SUNDAY = new IntegerProperty(R.string.availability_sunday);
        public static final EntityObjectProperty<EntityState> STATE = new EntityObjectProperty<EntityState>(R.string.state,
                new DefaultContextNameFormatter());

    }

    private static final long serialVersionUID = 85705831220367958L;

    @DatabaseField(columnName = Fields.CUSTOMER_ID, canBeNull = false)
    private UUID _customerId;

    @DatabaseField(columnName = Fields.MERCHANDISER_ID, canBeNull = false)
    private UUID _merchandiserId;

    @DatabaseField(columnName = Fields.MERCHANDISING_SERVICE_ID, canBeNull = false)
    private UUID _merchandisingServiceId;

    /**
     * Weekday availability as an int per day; getMerchandiserAvailabilityInfo treats only values
     * above zero as available and passes them to TextUtils.formatMinutes, so they are read as
     * minutes.
     */
    @DatabaseField(columnName = Fields.AVAILABILITY_MONDAY, canBeNull = false)
    private int _availabilityMonday;

    @DatabaseField(columnName = Fields.AVAILABILITY_TUESDAY, canBeNull = false)
    private int _availabilityTuesday;

    @DatabaseField(columnName = Fields.AVAILABILITY_WEDNESDAY, canBeNull = false)
    private int _availabilityWednesday;

    @DatabaseField(columnName = Fields.AVAILABILITY_THURSDAY, canBeNull = false)
    private int _availabilityThursday;

    @DatabaseField(columnName = Fields.AVAILABILITY_FRIDAY, canBeNull = false)
    private int _availabilityFriday;

    @DatabaseField(columnName = Fields.AVAILABILITY_SATURDAY, canBeNull = false)
    private int _availabilitySaturday;

    @DatabaseField(columnName = Fields.AVAILABILITY_SUNDAY, canBeNull = false)
    private int _availabilitySunday;

    /**
     * Stored through the SfaEnumType persister rather than ORMLite's default enum handling.
     */
    @DatabaseField(columnName = Fields.STATE, canBeNull = false, persisterClass = SfaEnumType.class)
    private EntityState _state;

    public UUID getCustomerId() {
        return this._customerId;
    }

    public Customer getCustomer() {
        return this.getDao(Customer.class).load(this._customerId);
    }

    public UUID getMerchandiserId() {
        return this._merchandiserId;
    }

    public Merchandiser getMerchandiser() {
        return this.getDao(Merchandiser.class).load(this._merchandiserId);
    }

    public UUID getMerchandisingServiceId() {
        return this._merchandisingServiceId;
    }

    public MerchandisingService getMerchandisingService() {
        return this.getDao(MerchandisingService.class).load(this._merchandisingServiceId);
    }

    public int getAvailabilityMonday() {
        return this._availabilityMonday;
    }

    public int getAvailabilityTuesday() {
        return this._availabilityTuesday;
    }

    public int getAvailabilityWednesday() {
        return this._availabilityWednesday;
    }

    public int getAvailabilityThursday() {
        return this._availabilityThursday;
    }

    public int getAvailabilityFriday() {
        return this._availabilityFriday;
    }

    public int getAvailabilitySaturday() {
        return this._availabilitySaturday;
    }

    public int getAvailabilitySunday() {
        return this._availabilitySunday;
    }

    public EntityState getState() {
        return this._state;
    }

    /**
     * Does not call super.updateFromJson, so the id is read here from the Id key and no other
     * inherited field is assigned by this method.
     */
    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {

        this.setId(JsonUtility.GetUUID(json, "Id", false));

        UUID customerId = JsonUtility.GetUUID(json, "CustomerId", false);
        UUID merchandiserId = JsonUtility.GetUUID(json, "MerchandiserId", false);
        UUID merchandisingServiceId = JsonUtility.GetUUID(json, "MerchandisingServiceId", false);
        int availabilityMonday = JsonUtility.GetInteger(json, "AvailabilityMonday", false);
        int availabilityTuesday = JsonUtility.GetInteger(json, "AvailabilityTuesday", false);
        int availabilityWednesday = JsonUtility.GetInteger(json, "AvailabilityWednesday", false);
        int availabilityThursday = JsonUtility.GetInteger(json, "AvailabilityThursday", false);
        int availabilityFriday = JsonUtility.GetInteger(json, "AvailabilityFriday", false);
        int availabilitySaturday = JsonUtility.GetInteger(json, "AvailabilitySaturday", false);
        int availabilitySunday = JsonUtility.GetInteger(json, "AvailabilitySunday", false);
        // State is parsed as an EntityState enum and, like every other read here, is non-nullable,
        // matching its column.
        EntityState state = JsonUtility.GetEnum(json, "State", false, EntityState.class);

        updateProperties(customerId, merchandiserId, merchandisingServiceId, availabilityMonday, availabilityTuesday,
                availabilityWednesday, availabilityThursday, availabilityFriday, availabilitySaturday, availabilitySunday, state);
    }

    /**
     * Assigns all eleven values directly, with no change tracking.
     */
    public void updateProperties(UUID customerId, UUID merchandiserId, UUID merchandisingServiceId, int availabilityMonday,
            int availabilityTuesday, int availabilityWednesday, int availabilityThursday, int availabilityFriday,
            int availabilitySaturday, int availabilitySunday, EntityState state) {
        this._customerId = customerId;
        this._merchandiserId = merchandiserId;
        this._merchandisingServiceId = merchandisingServiceId;
        this._availabilityMonday = availabilityMonday;
        this._availabilityTuesday = availabilityTuesday;
        this._availabilityWednesday = availabilityWednesday;
        this._availabilityThursday = availabilityThursday;
        this._availabilityFriday = availabilityFriday;
        this._availabilitySaturday = availabilitySaturday;
        this._availabilitySunday = availabilitySunday;
        this._state = state;
    }

    // Comma-separated list of the weekdays with availability, each followed by its formatted time
    @JSON(include = false)
    public String getMerchandiserAvailabilityInfo(Context context) {
        // Starts empty; if no day has a positive value, the empty string is returned.
        String info = "";
        // Monday is checked first, so it assigns instead of appending and never needs a leading
        // separator.
        if (this._availabilityMonday > 0) {
            info = context.getString(R.string.monday_shortcut) + " " + TextUtils.formatMinutes(getAvailabilityMonday());
        }

        // Later days prepend ", " only once info is non-empty, so the text never starts with a
        // comma. For example, with Monday 0, Tuesday 90 and Friday 30, Tuesday's entry starts the
        // text with no prefix and Friday's follows after a comma; days with zero or less are
        // skipped.
        if (this._availabilityTuesday > 0) {
            info += (info.isEmpty() ? "" : ", ") + context.getString(R.string.tuesday_shortcut) + "\u00A0"
                    + TextUtils.formatMinutes(getAvailabilityTuesday());
        }

        if (this._availabilityWednesday > 0) {
            info += (info.isEmpty() ? "" : ", ") + context.getString(R.string.wednesday_shortcut) + "\u00A0"
                    + TextUtils.formatMinutes(getAvailabilityWednesday());
        }

        if (this._availabilityThursday > 0) {
            info += (info.isEmpty() ? "" : ", ") + context.getString(R.string.thursday_shortcut) + "\u00A0"
                    + TextUtils.formatMinutes(getAvailabilityThursday());
        }

        if (this._availabilityFriday > 0) {
            info += (info.isEmpty() ? "" : ", ") + context.getString(R.string.friday_shortcut) + "\u00A0"
                    + TextUtils.formatMinutes(getAvailabilityFriday());
        }

        if (this._availabilitySaturday > 0) {
            info += (info.isEmpty() ? "" : ", ") + context.getString(R.string.saturday_shortcut) + "\u00A0"
                    + TextUtils.formatMinutes(getAvailabilitySaturday());
        }

        if (this._availabilitySunday > 0) {
            info += (info.isEmpty() ? "" : ", ") + context.getString(R.string.sunday_shortcut) + "\u00A0"
                    + TextUtils.formatMinutes(getAvailabilitySunday());
        }
        // Entries always appear in weekday order from Monday to Sunday, whatever the values are.
        return info;
    }
}
