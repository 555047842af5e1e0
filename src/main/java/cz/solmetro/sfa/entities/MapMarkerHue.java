package cz.solmetro.sfa.entities;

import java.util.UUID;

/**
 * Represents class that is able to compute HUE for marker
 */
public interface MapMarkerHue {
    /**
     * Method for computing hue color for marker
     *
     * @param entId UUID of the entity for which hue is returned
     * @return Hue to be used to display marker
     */
    float hue(UUID entId);
}
