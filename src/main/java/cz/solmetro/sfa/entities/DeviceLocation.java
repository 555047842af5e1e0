/*
 * ORMLite entity stored in tblDeviceLocation. The Location-based constructor hands the Android fix
 * to the base class, and getJsonData wraps the entity in its own Json subclass.
 */
package cz.solmetro.sfa.entities;

import android.location.Location;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.DeviceLocationBase;

@DatabaseTable(tableName = "tblDeviceLocation")
public class DeviceLocation extends DeviceLocationBase {
    private static final long serialVersionUID = 2842336577906862476L;

    /**
     * ORMLite needs a no-argument constructor to instantiate rows read from the table.
     */
    public DeviceLocation() {}

    public DeviceLocation(Location deviceLocation) {
        super(deviceLocation);
    }

    @Override
    public Object getJsonData() {
        return new Json(this);
    }

    public static class Json extends DeviceLocationBase.Json {
        public Json(DeviceLocation source) {
            super(source);
        }
    }
}
