/*
 * Wraps an Android Bundle that carries one customer UUID under a key built from this class's
 * canonical name, so the id can be put into fragment arguments and read back.
 */
package cz.solmetro.sfa.ui.customer;

import android.os.Bundle;

import cz.solmetro.amber.common.BundleEx;

import java.util.UUID;

final public class CustomerArgs implements BundleEx {

	final private static String CUSTOMER_ID = CustomerArgs.class.getCanonicalName();

	final private Bundle bundle;
	public CustomerArgs(UUID customerId) {
		this(new Bundle());
		bundle.putSerializable(CUSTOMER_ID, customerId);
	}

	public CustomerArgs(Bundle bundle) {
		this.bundle = bundle;
	}

	public UUID customerId() {
		return (UUID)bundle.getSerializable(CUSTOMER_ID);
	}

	@Override
	public Bundle asBundle() {
		return bundle;
	}
}
