/*
 * Displays the fields of an ARES subject as label and value pairs, and copies the chosen parts
 * into the current customer on save. The subject arrives through the arguments under
 * EXTRA_ARES_SUBJECT, is read again in onActivityCreated, and then fills the controls. onSave gets
 * the customer from a parent ICustomerProvider and, according to two independent checkboxes,
 * updates its address, its billing address, both or neither. onCancel does nothing, so cancelling
 * leaves the customer as it was.
 */
package cz.solmetro.sfa.ares;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

public class AresSubjectFragment extends FragmentBase {

	/**
	 * AresSubjectDialog uses this same key to pass the subject it then hands to this fragment.
	 */
	public static final String EXTRA_ARES_SUBJECT = "cz.solmetro.sfa.ares.AresSubjectFragment.AresSubject";

	@IView
	private TextView lblNameLabel;

	@IView
	private TextView lblName;

	@IView
	private TextView lblInfo;

	@IView
	private CheckBox chbUseForAddress;

	@IView
	private CheckBox chbUseForBillingAddress;

	@IView
	private TextView lblStreetLabel;

	@IView
	private TextView lblStreet;

	@IView
	private TextView lblZipLabel;

	@IView
	private TextView lblZip;

	@IView
	private TextView lblCityLabel;

	@IView
	private TextView lblCity;

	@IView
	private TextView lblHouseNumberLabel;

	@IView
	private TextView lblHouseNumber;

	@IView
	private TextView lblLandRegistryNumberLabel;

	@IView
	private TextView lblLandRegistryNumber;

	@IView
	private TextView lblCountryLabel;

	@IView
	private TextView lblCountry;

	private AresSubject _aresSubject;

	/**
	 * Creates new instance of AresSubjectFragment
	 * 
	 * @return new AresSubjectFragment
	 */
	public static AresSubjectFragment newInstance(final AresSubject subject) {
		Bundle arguments = new Bundle();
		arguments.putSerializable(EXTRA_ARES_SUBJECT, subject);

		AresSubjectFragment fragment = new AresSubjectFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The subject must be set before updateControls reads it, and it is rebuilt from the
		// arguments after every recreation.
		_aresSubject = (AresSubject) getArguments().getSerializable(EXTRA_ARES_SUBJECT);
		updateControls();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.ares_subject_fragment;
	}

	/**
	 * Event called when trying save this fragment
	 * 
	 * @return Collection of errors (success if no error occurred)
	 */
	public ResultCollection onSave() {
		ResultCollection result = new ResultCollection();
		Customer customer = getCustomerFromParent();

		// With no customer, one error is returned and nothing is copied, so the caller keeps its
		// dialog open.
		if (customer == null) {
			result.addError(getString(R.string.ares_save_error));
		}
		else {
			// Leaving both boxes unchecked still yields a success with no change to the customer.
			if (chbUseForAddress.isChecked()) {
				_aresSubject.updateCustomerAddress(customer);
			}
			if (chbUseForBillingAddress.isChecked()) {
				_aresSubject.updateCustomerBillingAddress(customer);
			}
		}

		return result;
	}

	/**
	 * Event called when trying cancel this fragment
	 */
	public void onCancel() {

	}

	private Customer getCustomerFromParent() {
		ICustomerProvider parent = getParent(ICustomerProvider.class, false);

		// Unlike the dialog, there is no target-fragment fallback here, so a parent
		// ICustomerProvider must be found.
		return parent.getCustomer();
	}

	private void updateControls() {
		// Each pair of label and value is filled through the matching invoice property of
		// Customer, for both the address and the billing address choice.
		Customer.Properties.INVOICE_NAME.updateControlText(lblNameLabel, lblName, _aresSubject.getName());
		Customer.Properties.INVOICE_CITY.updateControlText(lblCityLabel, lblCity, _aresSubject.getCity());
		Customer.Properties.INVOICE_STREET.updateControlText(lblStreetLabel, lblStreet, _aresSubject.getStreet());
		Customer.Properties.INVOICE_HOUSE_NUMBER.updateControlText(lblHouseNumberLabel, lblHouseNumber, _aresSubject.getHouseNumber());
		Customer.Properties.INVOICE_LAND_REGISTRY_NUMBER.updateControlText(lblLandRegistryNumberLabel, lblLandRegistryNumber,
				_aresSubject.getLandRegistryNumber());
		Customer.Properties.INVOICE_ZIP.updateControlText(lblZipLabel, lblZip, _aresSubject.getZip());
		Customer.Properties.INVOICE_COUNTRY.updateControlText(lblCountryLabel, lblCountry, _aresSubject.getCountry());
	}

}
