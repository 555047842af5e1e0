/*
 * Enum of the kinds of activity a user can add, each carrying a label string resource and a
 * drawable icon resource.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;

public enum AddActivityType implements INameProvider {
    BUSINESS(R.string.activity_add_business, R.drawable.ic_businessperson),
    NON_BUSINESS(R.string.activity_add_non_business, R.drawable.ic_office_chair),
    ACQUISITION(R.string.activity_add_acquisition, R.drawable.ic_handshake),
    TRIP_TEMPLATE(R.string.activity_add_trip_template, R.drawable.ic_vector_circle);

    private int labelResId;
    private int iconResource;

    AddActivityType(int labelResId, int iconResource) {
        this.labelResId = labelResId;
        this.iconResource = iconResource;
    }

    public int getLabelResId() {
        return labelResId;
    }

    /**
     * Resolves the label through the application singleton rather than a passed Context, so
     * SfaApp.getInstance must return an instance when this runs.
     */
    public String getName() {
        return SfaApp.getInstance().getString(labelResId);
    }

    public int getIconResource() {
        return iconResource;
    }
}
