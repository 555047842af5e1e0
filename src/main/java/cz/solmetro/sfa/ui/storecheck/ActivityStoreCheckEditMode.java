/*
 * Decides whether an activity store check's SKU lists may be changed and carries the answer as a
 * two-valued enum with a boolean flag.
 */
package cz.solmetro.sfa.ui.storecheck;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityStoreCheck;

/**
 * Whether the SKU lists of an activity store check may be changed. Passed to the list and detail
 * fragments as a serializable argument.
 */
public enum ActivityStoreCheckEditMode {
    EDITABLE(true),
    READ_ONLY(false);

    private final boolean editable;

    ActivityStoreCheckEditMode(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Editable only while the activity is being realized and the store check record is not
     * deactivated; everything else is shown read-only.
     */
    public static ActivityStoreCheckEditMode getEditMode(ActivitySfa activity, ActivityStoreCheck activityStoreCheck) {
        // A missing activity also yields READ_ONLY, so callers need no null check before asking.
        if (activity == null || activity.isReadOnlyRealization()) {
            return READ_ONLY;
        }
        // No check record, or a record with no state yet, still counts as editable; any state
        // other than Active makes it read-only.
        if (activityStoreCheck != null && activityStoreCheck.getState() != null
                && !EntityState.Active.equals(activityStoreCheck.getState())) {
            return READ_ONLY;
        }
        return EDITABLE;
    }
}
