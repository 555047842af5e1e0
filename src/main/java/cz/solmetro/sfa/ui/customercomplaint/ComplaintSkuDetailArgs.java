/*
 * Packs the complaint id and the SKU id into a Bundle under fixed keys, and reads them back.
 * ComplaintSkuActivity builds one when it opens an item, and the fragment can wrap its arguments
 * the same way.
 */
package cz.solmetro.sfa.ui.customercomplaint;

import android.os.Bundle;

import cz.solmetro.amber.common.BundleEx;

import java.util.UUID;

/**
 * Typed wrapper for the arguments of ComplaintSkuDetailFragment: the complaint and the SKU whose
 * complaint item is edited.
 */
public final class ComplaintSkuDetailArgs implements BundleEx {

    /**
     * The keys carry the class name as a prefix, so they don't clash with other entries in the
     * same bundle.
     */
    private static final String EXTRA_CUSTOMER_COMPLAINT_ID = "cz.solmetro.sfa.ui.customercomplaint.ComplaintSkuDetailArgs.CustomerComplaintId";
    private static final String EXTRA_SKU_ID = "cz.solmetro.sfa.ui.customercomplaint.ComplaintSkuDetailArgs.SkuId";
    private final Bundle args;

    public ComplaintSkuDetailArgs(UUID customerComplaintId, UUID skuId) {
        this(new Bundle());
        args.putSerializable(EXTRA_CUSTOMER_COMPLAINT_ID, customerComplaintId);
        args.putSerializable(EXTRA_SKU_ID, skuId);
    }

    /**
     * Wraps an existing bundle, for example getArguments(), so the ids can be read back.
     */
    public ComplaintSkuDetailArgs(Bundle args) {
        this.args = args;
    }

    public UUID customerComplaintId() {
        // Null when the bundle has no value under this key.
        return (UUID) args.getSerializable(EXTRA_CUSTOMER_COMPLAINT_ID);
    }

    public UUID skuId() {
        return (UUID) args.getSerializable(EXTRA_SKU_ID);
    }

    @Override
    public Bundle asBundle() {
        // Returns the wrapped bundle itself, not a copy, so anything later put into it shows
        // through this wrapper too.
        return args;
    }
}
