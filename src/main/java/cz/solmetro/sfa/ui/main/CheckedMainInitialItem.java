/*
 * Wraps another Text so callers always get a menu id string: a null result or any exception from
 * the origin becomes the tour plan's id.
 */
package cz.solmetro.sfa.ui.main;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.sfa.ui.activity.TourplanSectionFragment;

/**
 * The menu id of the first section, read from the origin without a checked exception: when the
 * origin fails (e.g. the dashboard query on a damaged database) the failure is logged and the tour
 * plan's id is used.
 */
public final class CheckedMainInitialItem
        implements Text {
    /** Menu id of the tour plan, the section that needs no dashboard. */
    private static final String FALLBACK = String.valueOf(TourplanSectionFragment.MENU_ID);

    private final Text origin;

    public CheckedMainInitialItem(Text origin) {
        this.origin = origin;
    }

    @Override
    public String asString() {
        try {
            // The origin is asked on every call and nothing is cached, so a later call can succeed
            // after an earlier one failed.
            String item = origin.asString();
            return item != null ? item : FALLBACK;
        } catch (Exception e) {
            LogMessage.logException(e);
            return FALLBACK;
        }
    }
}
