/*
 * Picks the title of an activity for lists, from an ActivitySfa entity or an ActivitySfaListData
 * row. It returns the type name for acquisition visits and non-business activities, and otherwise
 * the customer name, with "?" when a business activity has no customer.
 */
package cz.solmetro.sfa.ui.formatters;

import android.content.Context;

import cz.solmetro.amber.formatters.IFormatter;
import cz.solmetro.sfa.data.ActivitySfaListData;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.CatalogContainer;

public class ActivityNameFormatter implements IFormatter<ActivitySfa> {
    @Override
    public String format(Context context, ActivitySfa activity) {
        switch (activity.getType().getCategory()) {
            case BUSINESS:
                if (activity.getTypeId().equals(CatalogContainer.ActivityTypes.ACQUISITION_VISIT)) return activity.getType().getName();
                // The entity form tests the loaded customer, while the row form tests customerId;
                // both return "?" when it is missing.
                if (activity.getCustomer() == null) return "?";
                return activity.getCustomer().getName();
            case NON_BUSINESS:
                return activity.getType().getName();
        }
        return "";
    }

    public String format(Context context, ActivitySfaListData activity) {
        switch (activity.category) {
            case BUSINESS:
                if (activity.typeId.equals(CatalogContainer.ActivityTypes.ACQUISITION_VISIT)) return activity.typeName;
                if (activity.customerId == null) return "?";
                return activity.customerName;
            case NON_BUSINESS:
                return activity.typeName;
        }
        return "";
    }
}
