/*
 * Computes the hue, in degrees, for a customer's map marker. It loads the customer by id and reads
 * the map preference that says which attribute drives the color: type, segment or relation. It
 * then converts that attribute's color string to HSV and keeps the hue. Yellow (60) is the result
 * when the customer is missing or the chosen attribute is absent or has an empty color.
 */
package cz.solmetro.sfa.entities;

import android.graphics.Color;

import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.common.SfaPreferences;

import java.util.UUID;

public final class DefaultMapMarkerHue implements MapMarkerHue {
    @Override
    public float hue(UUID customerId) {
        final Customer customer = SfaApp.getInstance().getDao(Customer.class).load(customerId);
        float hue = 60.0F; // Yellow

        MapColorIndicates mapSettings = SfaPreferences.getMapColorIndicates();
        boolean activeRed = SfaPreferences.getMapSettingsFrequencyExpired();

        if (customer == null) return 60; // Yellow
        // The switch has no default branch, so any other preference value keeps yellow.
        switch (mapSettings) {
            case TYPE:
                if (customer.getType() != null && !customer.getType().getColor().isEmpty()) {
                    String customerTypeColor = customer.getType().getColor();
                    float[] hsv = new float[3];
                    // Only hsv[0] is used; for example "#0000FF" gives hue 240.
                    Color.colorToHSV(Color.parseColor(customerTypeColor), hsv);
                    hue = hsv[0];
                }
                break;
            case SEGMET:
                if (customer.getSegment() != null && !customer.getSegment().getColor().isEmpty()) {
                    String customerSegmentColor = customer.getSegment().getColor();
                    float[] hsv = new float[3];
                    Color.colorToHSV(Color.parseColor(customerSegmentColor), hsv);
                    hue = hsv[0];
                }
                break;
            case RELATION:
                if (customer.getRelation() != null && !customer.getRelation().getColor().isEmpty()) {
                    String customerRelationColor = customer.getRelation().getColor();
                    float[] hsv = new float[3];
                    Color.colorToHSV(Color.parseColor(customerRelationColor), hsv);
                    hue = hsv[0];
                }
                break;
        }

        // This runs after the switch, so an expired frequency turns the marker red (0) even when
        // an attribute color was found, but only while the preference is on.
        if (activeRed && customer.isFrequencyOver()) hue = 0.0F; // Red

        return hue;
    }
}
