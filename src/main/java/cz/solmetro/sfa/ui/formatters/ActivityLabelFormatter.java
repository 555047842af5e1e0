/*
 * Formats an activity label as the customer's city followed by the realization date in
 * parentheses, or an empty string when the activity has no customer.
 */
package cz.solmetro.sfa.ui.formatters;

import android.content.Context;

import cz.solmetro.amber.formatters.IFormatter;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Customer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class ActivityLabelFormatter implements IFormatter<ActivitySfa> {

    @Override
    public String format(Context context, ActivitySfa activity) {

        // Uses the default date style of the default locale, applied to the realization date after
        // toDate().
        DateFormat dateFormat = SimpleDateFormat.getDateInstance();

        Customer customer = activity.getCustomer();
        String customerName = customer != null && activity.getCustomer().getName() + ", " + customer != null ?
                activity.getCustomer().getAddressCity() + " (" + dateFormat.format(activity.getRealizationDate().toDate()) + ")" : "";

        return customer != null ? customerName : "";

    }
}
