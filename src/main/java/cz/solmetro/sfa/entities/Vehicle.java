/*
 * Maps a vehicle row in tblVehicle as a code-table entry. It adds an optional user id and five
 * optional text columns: registration plate, VIN, make, trade name and colour. updateFromJson
 * first lets the base class read its own fields, then reads these six values and passes them to
 * updateProperties, which is also the direct way to set them. existVehicleForCurrentUser runs a
 * filtered query to tell whether the current user has any active vehicle.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.CodeTableBase;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.filters.VehicleFilter;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = Vehicle.Fields.TABLE_NAME)
public class Vehicle extends CodeTableBase {

    private static final long serialVersionUID = 1l;

    /**
     * TABLE_NAME here is the value the class annotation uses, and the other constants name the
     * columns of the annotated fields below.
     */
    public static class Fields extends CodeTableBase.Fields {
        public static final String COLOR = "color";
        public static final String MAKE_MARK = "make_mark";
        public static final String REGISTRATION_PLATE = "registration_plate";
        public static final String TABLE_NAME = "tblVehicle";
        public static final String TRADE_NAME = "trade_name";
        public static final String USER_ID = "user_id";
        public static final String VIN = "vin";
    }


    /**
     * Nullable, so a vehicle can exist without an assigned user.
     */
    @DatabaseField(columnName = Fields.USER_ID, canBeNull = true)
    private UUID _userId;

    public UUID getUserId() {
        return _userId;
    }

    /**
     * Loads the user through the DAO on each call, with no caching.
     */
    public User getUser() {
        return getDao(User.class).load(_userId);
    }

    @DatabaseField(columnName = Fields.REGISTRATION_PLATE, canBeNull = true)
    private String _registrationPlate;

    public String getRegistrationPlate() {
        return _registrationPlate;
    }

    @DatabaseField(columnName = Fields.VIN, canBeNull = true)
    private String _vin;

    public String getVIN() {
        return _vin;
    }

    @DatabaseField(columnName = Fields.MAKE_MARK, canBeNull = true)
    private String _makeMark;

    public String getMakeMark() {
        return _makeMark;
    }

    @DatabaseField(columnName = Fields.TRADE_NAME, canBeNull = true)
    private String _tradeName;

    public String getTradeName() {
        return _tradeName;
    }

    @DatabaseField(columnName = Fields.COLOR, canBeNull = true)
    private String _color;

    public String getColor() {
        return _color;
    }


    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        // Base fields are read first, and then this class's own columns are filled.
        super.updateFromJson(json);
        // The arguments must follow the parameter order of updateProperties. Only UserId is read
        // with the optional flag set to true.
        updateProperties(
                JsonUtility.GetUUID(json, "UserId", true),
                JsonUtility.GetString(json, "RegistrationPlate"),
                JsonUtility.GetString(json, "VIN"),
                JsonUtility.GetString(json, "MakeMark"),
                JsonUtility.GetString(json, "TradeName"),
                JsonUtility.GetString(json, "Color")
        );
    }

    /**
     * All six fields are replaced together, so a key missing from the JSON can overwrite an
     * earlier value. licensePlate is stored as the registration plate.
     */
    public void updateProperties(UUID userId, String licensePlate, String vin, String makeMark, String tradeName, String color) {
        _userId = userId;
        _registrationPlate = licensePlate;
        _vin = vin;
        _makeMark = makeMark;
        _tradeName = tradeName;
        _color = color;
    }

    /**
     * Only active vehicles assigned to the current user's id count.
     */
    public static boolean existVehicleForCurrentUser() {
        VehicleFilter filter = new VehicleFilter();
        filter.state = EntityState.Active;
        filter.userId = User.getCurrentId();
        // The query needs at most one row, because only whether any exist matters.
        filter.limitRows = 1l;

        // True when the limited result is not empty.
        return SfaApp.getInstance().getDao(Vehicle.class).getByFilter(filter).size() > 0;
    }
}
