/*
 * Renders the history of an ActivitySku entity as a row of coloured HTML dot spans. It uses the
 * same per-entry formatter and the same reversed order as the ActivitySkuData variant.
 */
package cz.solmetro.sfa.ui.formatters;

import android.content.Context;

import cz.solmetro.amber.formatters.IFormatter;
import cz.solmetro.sfa.data.ActivitySkuHistory;
import cz.solmetro.sfa.entities.ActivitySku;

import java.util.List;

public class ActivitySkuJournalStateFormatter implements IFormatter<ActivitySku> {


    ActivitySkuJournalListingCheckFormatter listingCheckFormatter = new ActivitySkuJournalListingCheckFormatter();


    @Override
    public String format(Context context, ActivitySku activitySku) {

        List<ActivitySkuHistory> history = activitySku.getHistory();

        StringBuilder result = new StringBuilder();
        for (ActivitySkuHistory toFormat : history) {
            // Prepending reverses the history order, so the last entry appears first.
            result.insert(0, listingCheckFormatter.format(toFormat));
        }

        return result.toString();
    }


}
