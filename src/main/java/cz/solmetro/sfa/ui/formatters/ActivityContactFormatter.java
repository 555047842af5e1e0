/*
 * Builds the contact line of an activity for lists, either from a full ActivitySfa entity or from
 * a flattened ActivitySfaListData row. For business activities it yields one of three things: an
 * acquisition failure reason, an area name (row form only), or the customer's contact name with
 * phone. Non-business activities yield a fixed string resource. Both methods return an empty
 * string when no branch applies.
 */
package cz.solmetro.sfa.ui.formatters;

import android.content.Context;

import cz.solmetro.amber.collection.ListOf;
import cz.solmetro.amber.formatters.IFormatter;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.ActivitySfaListData;
import cz.solmetro.sfa.entities.AcquisitionResultReasonType;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.OccupiedAreas;
import cz.solmetro.sfa.ui.activity.ActivityListItemLayout;

public class ActivityContactFormatter implements IFormatter<ActivitySfa> {
    private final ActivityListItemLayout _layout;

    public ActivityContactFormatter() {
        _layout = ((SfaApp) SfaApp.getInstance()).getSfaConfig().getActivityListItemLayout();
    }

    @Override
    public String format(Context context, ActivitySfa activity) {

        switch (activity.getType().getCategory()) {
            case BUSINESS:

                // A failed acquisition visit takes priority over customer details, and a missing
                // reason prints as "?".
                if (activity.getTypeId().equals(CatalogContainer.ActivityTypes.ACQUISITION_VISIT)
                        && activity.getAcquisitionResultReasonType().equals(AcquisitionResultReasonType.FAILURE)) {
                    return context.getString(R.string.acquisition_failure) + ": " + (activity.getAcquisitionFailureReason() == null ? "?" : activity.getAcquisitionFailureReason().getName());
                }

                if (activity.getCustomerId() != null) {
                    String customerName = activity.getCustomer().getContactName();
                    // The phone is appended only when both name and phone are non-empty, e.g.
                    // "Contact, 555 000". An empty name with a phone yields an empty result.
                    if (!customerName.isEmpty() && !activity.getCustomer().getPhone().isEmpty())
                        customerName += ", " + activity.getCustomer().getPhone();
                    return customerName;
                }

                return "";

            case NON_BUSINESS:
                return context.getString(R.string.non_business_activity);
        }
        return "";
    }

    public CharSequence format(Context context, ActivitySfaListData activity) {

        switch (activity.category) {
            case BUSINESS:

                String customerName = activity.customerContactName;

                if (activity.typeId.equals(CatalogContainer.ActivityTypes.ACQUISITION_VISIT)
                        && activity.acquisitionResultReasonType.equals(AcquisitionResultReasonType.FAILURE)) {
                    return context.getString(R.string.acquisition_failure) + ": " + (activity.acquisitionResultReasonName == null ? "?" : activity.acquisitionResultReasonName);
                }

                // When the activity has an area that is not in the OccupiedAreas list, the area
                // name is shown instead of the customer contact.
                if (activity.getActivity().getArea() != null
                        && !(new ListOf<>(new OccupiedAreas())).contains(activity.getActivity().getArea())) {
                    return activity.getActivity().getArea().getName();
                }
                if (activity.customerId != null && !customerName.isEmpty() && !activity.customerPhone.isEmpty())
                    customerName += ", " + activity.customerPhone;

                // Without a customer id the built name is discarded and an empty string is
                // returned.
                return activity.customerId != null ? customerName : "";

            case NON_BUSINESS:
                return context.getString(R.string.non_business_activity);
        }
        return "";
    }
}
