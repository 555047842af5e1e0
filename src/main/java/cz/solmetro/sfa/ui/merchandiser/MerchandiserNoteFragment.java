/*
 * Note tab of the merchandiser detail: when the activity is created it fetches the merchandiser
 * from the provider found through getParent and shows its comment in the single label.
 */
package cz.solmetro.sfa.ui.merchandiser;

import android.os.Bundle;
import android.widget.TextView;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Merchandiser;
import cz.solmetro.sfa.ui.listeners.IMerchandiserProvider;

public class MerchandiserNoteFragment
	extends FragmentBase {

	public static MerchandiserNoteFragment newInstance() {
		MerchandiserNoteFragment noteFragment = new MerchandiserNoteFragment();
		return noteFragment;
	}

	@IView
	private TextView lblComment;

	@Override
	protected int getLayoutResId() {
		return R.layout.merchandiser_note_fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// get merchandiser - detail provider
		Merchandiser selectedMerchandiser = getMerchandiserFromParent();
		// A null merchandiser throws here, while a null comment just leaves the label empty.
		lblComment.setText(selectedMerchandiser.getComment());
	}

	/**
	 * Get merchandiser from parent activity.
	 *
	 * @return Merchandiser.
	 */
	private Merchandiser getMerchandiserFromParent() {
		// Resolves the provider on every call; no merchandiser is cached in this fragment.
		return getParent(IMerchandiserProvider.class, true).getMerchandiser();
	}

}
