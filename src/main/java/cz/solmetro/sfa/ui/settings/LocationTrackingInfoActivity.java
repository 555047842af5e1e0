/*
 * Opens the location-tracking info screen by giving LocationTrackingInfoFeature suppliers for this
 * activity and its bag, which the feature reads when it needs them.
 */
package cz.solmetro.sfa.ui.settings;

import android.content.Context;
import android.content.Intent;

import cz.solmetro.amber.common.IntentEx;
import cz.solmetro.amber.ui.base.ControlActivityBase;
import cz.solmetro.amber.ui.base.feature.Feature;

public class LocationTrackingInfoActivity extends ControlActivityBase {
    @Override
    protected Feature feature() throws Exception {
        return new LocationTrackingInfoFeature(
                () -> this,
                this::bag
        );
    }

    /**
     * Wraps an explicit intent that starts this activity, for callers that work with IntentEx.
     */
    public static final class ActivityIntent implements IntentEx {
        private final Intent intent;

        public ActivityIntent(Context context) {
            this(new Intent(context, LocationTrackingInfoActivity.class));
        }

        private ActivityIntent(Intent intent) {
            this.intent = intent;
        }

        @Override
        public Intent asIntent() {
            return intent;
        }
    }
}
