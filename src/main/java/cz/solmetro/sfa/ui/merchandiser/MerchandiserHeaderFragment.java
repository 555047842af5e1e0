/*
 * General tab of the merchandiser detail. When the activity is created it fetches the merchandiser
 * from the provider found through getParent and copies its code, name, contact and address fields
 * into the labels, all set once in onActivityCreated.
 */
package cz.solmetro.sfa.ui.merchandiser;

import android.os.Bundle;
import android.widget.TextView;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Merchandiser;
import cz.solmetro.sfa.ui.listeners.IMerchandiserProvider;

public class MerchandiserHeaderFragment
	extends FragmentBase {

	public static MerchandiserHeaderFragment newInstance() {
		MerchandiserHeaderFragment headerFragment = new MerchandiserHeaderFragment();
		return headerFragment;
	}

	@IView
	private TextView lblCode;

	@IView
	private TextView lblFirstName;

	@IView
	private TextView lblLastName;

	@IView
	private TextView lblPhone;

	@IView
	private TextView lblEmail;

	@IView
	private TextView lblAddressStreet;

	@IView
	private TextView lblAddressCity;

	@IView
	private TextView lblAddressCountry;

	@IView
	private TextView lblAddressZip;

	@IView
	private TextView lblAddressNote;

	@Override
	protected int getLayoutResId() {
		return R.layout.merchandiser_header_fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// get merchandiser - detail provider
		Merchandiser selectedMerchandiser = getMerchandiserFromParent();
		// A null merchandiser throws here, so the provider must return one for the id it holds.
		lblCode.setText(selectedMerchandiser.getCode());
		lblFirstName.setText(selectedMerchandiser.getFirstName());
		lblLastName.setText(selectedMerchandiser.getLastName());
		lblPhone.setText(selectedMerchandiser.getPhone());
		lblEmail.setText(selectedMerchandiser.getEmail());
		lblAddressStreet.setText(selectedMerchandiser.getAddressStreetWithNumbers());
		lblAddressCity.setText(selectedMerchandiser.getAddressCity());
		// The country is a related object that may be null, in which case an empty string is shown
		// instead of its name.
		lblAddressCountry.setText(selectedMerchandiser.getAddressCountry() != null ? selectedMerchandiser
			.getAddressCountry()
			.getName() : "");
		lblAddressZip.setText(selectedMerchandiser.getAddressZip());
		lblAddressNote.setText(selectedMerchandiser.getAddressNote());
	}

	/**
	 * Get merchandiser from parent activity.
	 *
	 * @return Merchandiser.
	 */
	private Merchandiser getMerchandiserFromParent() {
		// Resolves the provider through getParent on every call; this fragment keeps no
		// merchandiser of its own.
		return getParent(IMerchandiserProvider.class, true).getMerchandiser();
	}

}
