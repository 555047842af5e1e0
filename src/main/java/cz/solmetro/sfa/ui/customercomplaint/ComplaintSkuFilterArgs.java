/*
 * Carries a custom SKU filter and a complaint id in a Bundle for passing between screens. One
 * constructor fills a new bundle and the other wraps a received one for reading.
 */
package cz.solmetro.sfa.ui.customercomplaint;

import android.os.Bundle;

import cz.solmetro.amber.common.BundleEx;

import java.util.UUID;

public final class ComplaintSkuFilterArgs implements BundleEx {

    private final Bundle args;

    /**
     * The keys are prefixed with the full class name so they do not clash with other extras in the
     * same bundle.
     */
    private static final String EXTRA_FILTER = "cz.solmetro.sfa.ui.customercomplaint.ComplaintSkuFilterArgs.Filter";
    private static final String EXTRA_CUSTOMER_COMPLAINT_ID = "cz.solmetro.sfa.ui.customercomplaint.ComplaintSkuFilterArgs.CustomerComplaintId";

    public ComplaintSkuFilterArgs(ComplaintSkuCustomFilter filter, UUID customerComplaintId) {
        this(new Bundle());

        args.putSerializable(EXTRA_FILTER, filter);
        args.putSerializable(EXTRA_CUSTOMER_COMPLAINT_ID, customerComplaintId);
    }

    /**
     * The given bundle is wrapped as is, so the getters and asBundle all use that same instance.
     */
    public ComplaintSkuFilterArgs(Bundle args) {
        this.args = args;
    }

    public UUID customerComplaintId() {
        return (UUID) args.getSerializable(EXTRA_CUSTOMER_COMPLAINT_ID);
    }

    public ComplaintSkuCustomFilter filter() {
        return (ComplaintSkuCustomFilter) args.getSerializable(EXTRA_FILTER);
    }

    @Override
    public Bundle asBundle() {
        return args;
    }

}
