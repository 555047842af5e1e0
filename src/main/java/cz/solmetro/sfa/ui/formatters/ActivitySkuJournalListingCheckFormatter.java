/*
 * Turns one SKU history entry into an HTML span holding a coloured dot. It prefers the colour of
 * the entry's shelf state, if that colour loads and parses, and otherwise picks a colour from the
 * presence flag.
 */
package cz.solmetro.sfa.ui.formatters;

import cz.solmetro.amber.utils.ColorUtils;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.ActivitySkuHistory;
import cz.solmetro.sfa.entities.ShelfStateType;

public class ActivitySkuJournalListingCheckFormatter {
    public String format(ActivitySkuHistory toFormat) {

        ShelfStateType shelfState = SfaApp.getInstance().getDao(ShelfStateType.class).load(toFormat.shelf_state_id);

        if (shelfState != null && !shelfState.getColor().isEmpty() && ColorUtils.parseColor(shelfState.getColor()) != null) {
            return "<span style=\"color: " + shelfState.getColor() + "\"> ⬤ </span>";
        }

        Boolean isPresent = toFormat.is_present;

        // Null presence, true and false each map to a fixed colour, checked in that order.
        if (isPresent == null) {
            return "<span style=\"color: #E9E9E9\"> ⬤ </span>";
        }

        if (isPresent) {
            return "<span style=\"color: #20BF65\"> ⬤ </span>";
        }

        return "<span style=\"color: #A73535\"> ⬤ </span>";
    }
}
