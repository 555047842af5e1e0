/*
 * Maps an item that provides an activity to a display color. When the configured list item layout
 * is ICONS_STATE_RELATION_COLOR_TIME_SCENARIO and the activity has a customer, the customer's
 * color string is used. In every other case the color comes from the activity state. The context
 * is supplied lazily and resolved on each lookup.
 */
package cz.solmetro.sfa.ui.activity;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Value;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.ui.listeners.IActivityProvider;

public class ActivityStateColor<ENTITY extends IActivityProvider> implements Function<ENTITY, Integer> {

    private final Value<Context> context;

    public ActivityStateColor(Value<Context> context) {
        this.context = context;
    }

    @Override
    public Integer apply(ENTITY v) throws Exception {
        final ActivitySfa activity = v.getActivitySfa();
        if (ActivityListItemLayout.ICONS_STATE_RELATION_COLOR_TIME_SCENARIO.equals(((SfaApp) SfaApp.getInstance()).getSfaConfig().getActivityListItemLayout())) {
            final Customer customer = activity.getCustomer();
            if (customer != null) {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // and apply passes that exception on to its caller.
                return Color.parseColor(customer.getColor());
            }
        }

        switch (activity.getState()) {
            case PLANNED:
                return ContextCompat.getColor(context.value(), R.color.blue01);
            case STARTED:
                return ContextCompat.getColor(context.value(), R.color.orange01);
            case REALIZED:
                // A realized activity whose efficiency is null or true is shown in green02, and
                // one whose efficiency is false is shown in teal01.
                return ContextCompat.getColor(context.value(), activity.getIsEfficient() == null || activity.getIsEfficient() ? R.color.green02 : R.color.teal01);
            case CANCELLED:
                return ContextCompat.getColor(context.value(), R.color.gray01);
        }

        // Any state not handled by the switch gets the same blue as PLANNED.
        return ContextCompat.getColor(context.value(), R.color.blue01);
    }
}
