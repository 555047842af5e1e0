/*
 * Callback that receives an Android Location when the location changes.
 */
package cz.solmetro.sfa.entities;

import android.location.Location;

public interface ILocationChangedListener {
    void onLocationChange(Location location);
}
