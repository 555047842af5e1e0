/*
 * Keys map markers by entity and adds points to a LatLngBounds builder: each marker position, an
 * optional device location, or four fixed extreme points of a region. The int-returning helpers
 * report how many points they added, so callers can sum them to learn whether the builder received
 * anything.
 */
package cz.solmetro.sfa.ui.map;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import cz.solmetro.amber.entities.SfaEntity;

import java.util.HashMap;

public class EntityMarkerMap
        extends HashMap<SfaEntity, Marker> {
    private static final long serialVersionUID = 318651596405617370L;

    /**
     * Adds each marker's position and returns the number added, which equals the map's size; an
     * empty map adds nothing and returns 0.
     */
    public int includeBounds(LatLngBounds.Builder builder) {
        int count = 0;
        for (Marker marker : this.values()) {
            builder.include(marker.getPosition());
            ++count;
        }
        return count;
    }

    /**
     * Adds four fixed west, east, south and north points so the built bounds span the Czech
     * Republic whatever the markers are; returns no count.
     */
    public static void includeCzechRepBounds(LatLngBounds.Builder builder) {
        LatLng westBound = new LatLng(50.334943, 12.073116);
        LatLng estBound = new LatLng(49.543034, 18.846188);
        LatLng southBound = new LatLng(48.560250, 14.335442);
        LatLng northBound = new LatLng(51.056934, 14.314756);

        builder.include(westBound);
        builder.include(estBound);
        builder.include(southBound);
        builder.include(northBound);
    }

    /**
     * Same four-point pattern with wider points spanning Europe; like the Czech variant it returns
     * no count.
     */
    public static void includeEuropeBounds(LatLngBounds.Builder builder) {
        LatLng westBound = new LatLng(48.663928, -4.476884);
        LatLng estBound = new LatLng(48.630355, 24.966547);
        LatLng southBound = new LatLng(38.560250, 14.335442);
        LatLng northBound = new LatLng(58.056934, 14.314756);

        builder.include(westBound);
        builder.include(estBound);
        builder.include(southBound);
        builder.include(northBound);
    }

    /**
     * A null location adds nothing and returns 0; otherwise its latitude and longitude add one
     * point and 1 is returned.
     */
    public static int includeLocation(LatLngBounds.Builder builder, Location location) {
        if (location != null) {
            builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
            return 1;
        }
        return 0;
    }
}
