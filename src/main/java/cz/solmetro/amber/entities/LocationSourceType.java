/*
 * Enumerates where a location came from. Each source carries a one-character code, a string
 * resource for its name, an icon, a color and a flag saying whether copying is allowed. Names
 * resolve either from a caller's Context or from the application's resources. convertFrom maps an
 * Android Location by provider name to NETWORK or GPS, and any other provider to UNKNOWN.
 */
package cz.solmetro.amber.entities;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.R;

public enum LocationSourceType implements ISfaEnum, IContextNameProvider, INameProvider {

    NOT_SET ('-', R.string.location_type_not_set, R.drawable.ic_compass, R.color.state_orange01, false),
    GPS ('G', R.string.location_type_gps, R.drawable.ic_satellite, R.color.state_green01, true),
    NETWORK ('N', R.string.location_type_network, R.drawable.ic_antenna, R.color.state_green01, true),
    MANUAL ('M', R.string.location_type_manual, R.drawable.ic_compass, R.color.state_orange01, true),
    GEOCODING ('C', R.string.location_type_geocoding, R.drawable.ic_compass, R.color.state_orange01, true),
    WIFI ('W', R.string.location_type_wifi, R.drawable.ic_compass, R.color.state_orange01, true),
    UNKNOWN ('U', R.string.location_type_unknown, R.drawable.ic_compass, R.color.state_orange01, false);

    private char _value;
    private int _resourceId;
    private int _imageResId;
    private int _colorResId;
    /**
     * Only NOT_SET and UNKNOWN have this flag false.
     */
    private boolean _copyAllowed;

    LocationSourceType(char value, int resourceId, int imageResId, int colorResId, boolean copyAllowed) {
        this._value = value;
        this._resourceId = resourceId;
        this._imageResId = imageResId;
        this._colorResId = colorResId;
        this._copyAllowed = copyAllowed;
    }

    public char getValue() {
        return this._value;
    }

    public int getResourceId() {
        return _resourceId;
    }

    public int getImageResId() {
        return _imageResId;
    }

    public int getColorResId() {
        return _colorResId;
    }

    public boolean isCopyAllowed() {
        return _copyAllowed;
    }

    @Override
    public String getName(Context context) {
        return context.getString(this._resourceId);
    }

    /**
     * Only the network and GPS providers are recognized. For example, the passive or fused
     * provider yields UNKNOWN, never WIFI or MANUAL. A location whose provider is null throws
     * NullPointerException.
     */
    public static LocationSourceType convertFrom(Location location) {
        LocationSourceType locationType = UNKNOWN;
        if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
            locationType = NETWORK;
        } else if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
            locationType = GPS;
        }
        return locationType;
    }

    @Override
    public String getName() {
        // Unlike getName(Context), this reads from the application instance, so it works without a
        // Context at hand.
        return Application.getInstance().getResources().getString(_resourceId);
    }
}
