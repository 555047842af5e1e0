/*
 * Builds the secondary description line of an activity, from either an ActivitySfa entity or an
 * ActivitySfaListData row. For business activities with a customer it shows the address, with the
 * customer name in front for acquisition visits. Without a customer it falls back to the
 * realization time range. Non-business activities show the planned time while PLANNED and the
 * realization range otherwise, all in the default locale's short time format.
 */
package cz.solmetro.sfa.ui.formatters;

import android.content.Context;

import cz.solmetro.amber.formatters.IFormatter;
import cz.solmetro.sfa.data.ActivitySfaListData;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class ActivityDescriptionFormatter implements IFormatter<ActivitySfa> {
    @Override
    public String format(Context context, ActivitySfa activity) {

        switch (activity.getType().getCategory()) {
            case BUSINESS:
                String contactInfo = "";
                // Non-acquisition activities with a customer show only the address; if the
                // customer does not load, the text stays empty.
                if (activity.getCustomerId() != null && !activity.getTypeId().equals(CatalogContainer.ActivityTypes.ACQUISITION_VISIT)) {
                    Customer customer = activity.getCustomer();

                    if (customer != null) {
                        contactInfo = customer.getAddress();
                    }
                } else if (activity.getCustomerId() != null && activity.getTypeId().equals(CatalogContainer.ActivityTypes.ACQUISITION_VISIT)) {
                    // Acquisition visits put the customer name in front of the address, giving
                    // "Name, Address".
                    contactInfo = activity.getCustomer().getName() + ", " + activity.getCustomer().getAddress();
                } else {
                    // The range is built piece by piece. Begin 9:00 and end 10:30 give "9:00 -
                    // 10:30", begin alone gives "9:00", end alone gives "10:30", and neither gives
                    // an empty string.
                    DateFormat dateFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);

                    if (activity.getRealizationBegin() != null) {
                        contactInfo += dateFormat.format(activity.getRealizationBegin());
                    }

                    if (activity.getRealizationBegin() != null && activity.getRealizationEnd() != null) {
                        contactInfo += " - ";
                    }

                    if (activity.getRealizationEnd() != null) {
                        contactInfo += dateFormat.format(activity.getRealizationEnd());
                    }
                }

                return contactInfo;

            case NON_BUSINESS:
                DateFormat dateFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
                // contactInfo is declared in the BUSINESS case but shares the switch scope, so it
                // must be assigned here before it is used.
                contactInfo = "";
                // A planned activity shows its planned start; any other state shows the
                // realization range, built the same way as above.
                if (activity.getState().equals(ActivityState.PLANNED)) {
                    if (activity.getPlannedDateTime() != null) {
                        contactInfo += dateFormat.format(activity.getPlannedDateTime());
                    }
                } else {
                    if (activity.getRealizationBegin() != null) {
                        contactInfo += dateFormat.format(activity.getRealizationBegin());
                    }

                    if (activity.getRealizationBegin() != null && activity.getRealizationEnd() != null) {
                        contactInfo += " - ";
                    }

                    if (activity.getRealizationEnd() != null) {
                        contactInfo += dateFormat.format(activity.getRealizationEnd());
                    }
                }
                return contactInfo;
        }
        return "";
    }

    public CharSequence format(Context context, ActivitySfaListData activity) {

        switch (activity.category) {
            case BUSINESS:
                String contactInfo = "";
                if (activity.customerId != null) {
                    // The row form builds the address itself from street and city. Street "Main 1"
                    // and city "Town" give "Main 1, Town"; an empty street gives just "Town".
                    contactInfo = activity.customerStreet;

                    if (!activity.customerCity.isEmpty()) {
                        contactInfo += contactInfo.isEmpty() ? activity.customerCity : (", " + activity.customerCity);
                    }

                    // As in the entity form, acquisition visits get the customer name in front of
                    // the address.
                    return activity.typeId.equals(CatalogContainer.ActivityTypes.ACQUISITION_VISIT) ? activity.customerName + ", " + contactInfo : contactInfo;
                } else {
                    DateFormat dateFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);

                    if (activity.realizationBegin != null) {
                        contactInfo += dateFormat.format(activity.realizationBegin);
                    }

                    if (activity.realizationBegin != null && activity.realizationEnd != null) {
                        contactInfo += " - ";
                    }

                    if (activity.realizationEnd != null) {
                        contactInfo += dateFormat.format(activity.realizationEnd);
                    }
                }

                return contactInfo;

            case NON_BUSINESS:
                DateFormat dateFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
                contactInfo = "";
                // Same choice between planned and realized times as in the entity form, but using
                // the row's fields.
                if (activity.state.equals(ActivityState.PLANNED)) {
                    if (activity.plannedDateTime != null) {
                        contactInfo += dateFormat.format(activity.plannedDateTime);
                    }
                } else {
                    if (activity.realizationBegin != null) {
                        contactInfo += dateFormat.format(activity.realizationBegin);
                    }

                    if (activity.realizationBegin != null && activity.realizationEnd != null) {
                        contactInfo += " - ";
                    }

                    if (activity.realizationEnd != null) {
                        contactInfo += dateFormat.format(activity.realizationEnd);
                    }
                }
                return contactInfo;
        }
        return "";

    }
}
