/*
 * Shows the contact and address details of the merchandiser behind one customer-merchandiser link.
 * The link's UUID comes in the fragment arguments under the detail provider's item-id key. The
 * link is loaded through the DAO, its merchandiser is taken from it, and its fields are copied
 * into the @IView labels of merchandising_detail_fragment.
 */
package cz.solmetro.sfa.ui.merchandiser;

import android.os.Bundle;
import android.widget.TextView;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CustomerMerchandiser;
import cz.solmetro.sfa.entities.Merchandiser;

import java.util.UUID;

public class MerchandisingDetailFragment extends FragmentBase {
	public static MerchandisingDetailFragment newInstance() {
		MerchandisingDetailFragment instance = new MerchandisingDetailFragment();
		return instance;
	}

	@IView
	private TextView lblTitle;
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
	private TextView lblAddressZip;
	@IView
	private TextView lblAddressCountry;
	@IView
	private TextView lblAddressNote;

	@Override
	protected int getLayoutResId() {
		return R.layout.merchandising_detail_fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Arguments are mandatory; a fragment created with no bundle fails here with
		// IllegalArgumentException.
		if (getArguments() == null) throw new IllegalArgumentException();

		Merchandiser merchandiser = null;

		if (getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
			// The id names the CustomerMerchandiser link rather than the merchandiser itself, so
			// the merchandiser is reached through the loaded link.
			UUID customerMerchandiserId = (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
			merchandiser = getDao(CustomerMerchandiser.class)
					.load(customerMerchandiserId)
					.getMerchandiser();
		}

		lblTitle.setText(merchandiser.getName(getActivity()));
		lblCode.setText(merchandiser.getCode());
		lblFirstName.setText(merchandiser.getFirstName());
		lblLastName.setText(merchandiser.getLastName());
		lblPhone.setText(merchandiser.getPhone());
		lblEmail.setText(merchandiser.getEmail());
		lblAddressStreet.setText(merchandiser.getAddressStreetWithNumbers());
		lblAddressCity.setText(merchandiser.getAddressCity());
		// Country is an optional entity; when it is absent, an empty string is shown instead of
		// its name.
		lblAddressCountry.setText(merchandiser.getAddressCountry() != null ? merchandiser.getAddressCountry().getName() : "");
		lblAddressZip.setText(merchandiser.getAddressZip());
		lblAddressNote.setText(merchandiser.getAddressNote());
	}
}
