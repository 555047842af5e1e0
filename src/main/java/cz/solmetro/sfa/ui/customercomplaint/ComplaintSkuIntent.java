/*
 * Wraps an Intent that opens ComplaintSkuActivity, storing the complaint id and an optional SKU id
 * as extras and reading them back through typed getters.
 */
package cz.solmetro.sfa.ui.customercomplaint;

import android.content.Context;
import android.content.Intent;

import cz.solmetro.amber.common.IntentEx;

import java.util.UUID;

public final class ComplaintSkuIntent implements IntentEx {
    private static final String EXTRA_CUSTOMER_COMPLAINT_ID = "cz.solmetro.sfa.ui.customercomplaint.ComplaintSkuIntent.CustomerComplaintId";
    private static final String EXTRA_SKU_ID = "cz.solmetro.sfa.ui.customercomplaint.ComplaintSkuIntent.SkuId";
    private final Intent intent;

    public ComplaintSkuIntent(Context context, UUID customerComplaintId, UUID skuId) {
        this(new Intent(context, ComplaintSkuActivity.class));
        intent.putExtra(EXTRA_CUSTOMER_COMPLAINT_ID, customerComplaintId);
        intent.putExtra(EXTRA_SKU_ID, skuId);
    }

    /**
     * Without a SKU id the extra is absent, so skuId() returns null.
     */
    public ComplaintSkuIntent(Context context, UUID customerComplaintId) {
        this(new Intent(context, ComplaintSkuActivity.class));
        intent.putExtra(EXTRA_CUSTOMER_COMPLAINT_ID, customerComplaintId);
    }

    /**
     * Wraps a received intent so its extras can be read with the same keys.
     */
    public ComplaintSkuIntent(Intent intent) {
        this.intent = intent;
    }

    public UUID customerComplaintId() {
        return (UUID) intent.getSerializableExtra(EXTRA_CUSTOMER_COMPLAINT_ID);
    }

    public UUID skuId() {
        return (UUID) intent.getSerializableExtra(EXTRA_SKU_ID);
    }

    @Override
    public Intent asIntent() {
        return intent;
    }
}
