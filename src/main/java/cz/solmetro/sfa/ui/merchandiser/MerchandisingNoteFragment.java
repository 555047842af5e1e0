/*
 * Shows the title and comment of the merchandiser linked to one customer-merchandiser record. The
 * record's UUID is read from the fragment arguments under the detail provider's item-id key and
 * loaded through the DAO. The merchandiser taken from it fills the two labels of
 * merchandising_note_fragment.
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

public class MerchandisingNoteFragment extends FragmentBase {

	public static MerchandisingNoteFragment newInstance() {
		MerchandisingNoteFragment instance = new MerchandisingNoteFragment();
		return instance;
	}

	@IView
	private TextView lblTitle;
	@IView
	private TextView lblComment;

	@Override
	protected int getLayoutResId() {
		return R.layout.merchandising_note_fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Arguments are required; a missing bundle raises IllegalArgumentException before any
		// loading.
		if (getArguments() == null) throw new IllegalArgumentException();

		Merchandiser merchandiser = null;

		if (getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
			// The id is that of the CustomerMerchandiser link, so the merchandiser is read from
			// the loaded link.
			UUID customerMerchandiserId = (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
			merchandiser = getDao(CustomerMerchandiser.class)
					.load(customerMerchandiserId)
					.getMerchandiser();
		}

		lblTitle.setText(merchandiser.getName(getActivity()));
		lblComment.setText(merchandiser.getComment());
	}
}
