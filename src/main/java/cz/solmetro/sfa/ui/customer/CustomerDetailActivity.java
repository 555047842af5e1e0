/*
 * Hosts customer detail screens: it sets up the toolbar with an up arrow, titles the window with
 * the customer's name, street and city, and on first creation places CustomerMainDetailFragment in
 * the container. It serves the customer to child fragments, loading it from the DAO by the
 * intent's id extra on every call.
 */
package cz.solmetro.sfa.ui.customer;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cz.solmetro.amber.ui.IBackHandler;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

import java.util.UUID;

public class CustomerDetailActivity extends FragmentActivityBase implements ICustomerProvider {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_activity);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		Customer customer = getCustomer();
		setTitle(customer.getName() + ", " +
						customer.getAddressStreetWithNumbers() + ", " +
						customer.getAddressCity());
		
		// Skipped after recreation, since the fragment manager restores the existing fragment.
		if (savedInstanceState == null) {
			FragmentManager fm = getSupportFragmentManager();
			fm.beginTransaction()
					.replace(R.id.pnlContainer, new CustomerMainDetailFragment(), "MainFragment")
					.commit();
		}
	}
	
	@Override
	public void onBackPressed() {
		Fragment
				fragment =
				getSupportFragmentManager().findFragmentById(R.id.pnlContainer);
		// The current fragment may consume Back; only when it returns false does the activity
		// handle it.
		if (fragment instanceof IBackHandler) {
			if (((IBackHandler) fragment).onBackPressed()) {
				return;
			}
		}
		
		super.onBackPressed();
	}
	
	@Override
	public Customer getCustomer() {
		UUID customerId = (UUID) getIntent().getSerializableExtra("id");
		return getDao(Customer.class).load(customerId);
	}
}
