/*
 * Plain mutable holder that pairs a map marker with the source of its position, a description and
 * an accuracy. All fields are public and are set by callers.
 */
package cz.solmetro.amber.ui.selectlocation;

import com.google.android.gms.maps.model.Marker;

/**
 * A marker of the location selector with where its position came from.
 */
public class MarkerInfo {

    public enum MarkerType {
        /**
         * The position stored before, shown for comparison.
         */
        ORIGINAL,
        /**
         * The position of the device.
         */
        LOCATION,
        /**
         * A position the user tapped on the map.
         */
        MANUAL
    }

    public MarkerType type;
    public String description;
    /**
     * In metres; 0 when unknown.
     */
    public float accuracy;
    public Marker marker;
}
