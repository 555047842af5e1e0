/*
 * Wraps fragment arguments carrying the customer complaint id; the UUID constructor writes it into
 * a new Bundle, and the Bundle constructor wraps received arguments for customerComplaintId() to
 * read.
 */
package cz.solmetro.sfa.ui.customercomplaint;

import android.os.Bundle;

import cz.solmetro.amber.common.BundleEx;

import java.util.UUID;

public final class ComplaintSkuListArgs implements BundleEx {

    private static final String EXTRA_CUSTOMER_COMPLAINT_ID = "cz.solmetro.sfa.ui.customercomplaint.ComplaintSkuListArgs.CustomerComplaintId";
    private final Bundle args;

    public ComplaintSkuListArgs(UUID customerComplaintId) {
        this(new Bundle());
        args.putSerializable(EXTRA_CUSTOMER_COMPLAINT_ID, customerComplaintId);
    }

    public ComplaintSkuListArgs(Bundle args) {
        this.args = args;
    }

    public UUID customerComplaintId() {
        return (UUID) args.getSerializable(EXTRA_CUSTOMER_COMPLAINT_ID);
    }

    @Override
    public Bundle asBundle() {
        return args;
    }
}
