/*
 * Typed wrapper around an Intent that opens PromoActionDetailActivity with promo action, activity
 * and customer UUIDs as serializable extras. The first constructor builds an outgoing intent. The
 * second wraps a received one so its values can be read back through the same keys.
 */
package cz.solmetro.sfa.ui.promoaction;

import android.content.Context;
import android.content.Intent;

import cz.solmetro.amber.common.IntentEx;

import java.util.UUID;

public final class PromoActionDetailIntent implements IntentEx {
    private static final String EXTRA_PROMO_ACTION_ID = "cz.solmetro.sfa.ui.promoaction.PromoActionDetailIntent.PromoActionId";
    private static final String EXTRA_CUSTOMER_ID = "cz.solmetro.sfa.ui.PromoAction.PromoActionDetailIntent.CustomerId";
    private static final String EXTRA_ACTIVITY_ID = "cz.solmetro.sfa.ui.promoaction.PromoActionDetailIntent.ActivityId";

    private final Intent intent;

    /**
     * The arguments run promo action, activity, then customer.
     */
    public PromoActionDetailIntent(Context fromContext, UUID promoActionId, UUID activityId, UUID customerId){
        this(new Intent(fromContext, PromoActionDetailActivity.class));
        intent.putExtra(EXTRA_PROMO_ACTION_ID, promoActionId);
        intent.putExtra(EXTRA_ACTIVITY_ID, activityId);
        intent.putExtra(EXTRA_CUSTOMER_ID, customerId);
    }

    public PromoActionDetailIntent(Intent intent) {
        this.intent = intent;
    }

    /**
     * Returns null when the extra is absent, because getSerializableExtra yields null for a
     * missing key.
     */
    public UUID promoActionId(){
        return (UUID)intent.getSerializableExtra(EXTRA_PROMO_ACTION_ID);
    }

    public UUID activityId(){
        return (UUID)intent.getSerializableExtra(EXTRA_ACTIVITY_ID);
    }

    public UUID customerId(){
        return (UUID)intent.getSerializableExtra(EXTRA_CUSTOMER_ID);
    }

    @Override
    public Intent asIntent() {
        return intent;
    }
}
