/*
 * Renders the history of an ActivitySkuData as a row of coloured HTML dot spans, one per history
 * entry, and hands each dot to ActivitySkuJournalListingCheckFormatter.
 */
package cz.solmetro.sfa.ui.formatters;

import android.content.Context;

import cz.solmetro.amber.formatters.IFormatter;
import cz.solmetro.sfa.data.ActivitySkuData;
import cz.solmetro.sfa.data.ActivitySkuHistory;

import java.util.List;

public class ActivitySkuDataJournalStateFormatter implements IFormatter<ActivitySkuData> {


    ActivitySkuJournalListingCheckFormatter listingCheckFormatter = new ActivitySkuJournalListingCheckFormatter();


    @Override
    public String format(Context context, ActivitySkuData activitySku) {

        List<ActivitySkuHistory> history = activitySku.getHistory();

        StringBuilder result = new StringBuilder();
        for (ActivitySkuHistory toFormat : history) {
            // Inserting at position 0 reverses the order: history [a, b, c] renders as c b a.
            result.insert(0, listingCheckFormatter.format(toFormat));
        }

        return result.toString();
    }


}
