/*
 * Lists the photos of the parent's promo action instance and lets the user open them or, in
 * editable mode, delete them. The edit mode is read from the parent before loader 0 starts,
 * because onLoadFinished uses it to make the adapter read-only. Tapping a row opens that blob in a
 * presentation. Tapping its delete icon asks for confirmation with the row position as the
 * parameter, and a positive answer marks the blob inactive and saves it.
 */
package cz.solmetro.sfa.ui.promoaction;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.sfa.entities.PromoActionInstance;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;
import cz.solmetro.sfa.ui.listeners.IPromoActionInstanceProvider;
import cz.solmetro.sfa.ui.presentation.PresentationActivity;

import java.util.UUID;

public class PromoActionInstancePhotoListFragment extends ListFragmentBase implements LoaderManager.LoaderCallbacks<EntityResult<EntityCollection<Blob>>>,
		PromoActionInstancePhotoListAdapter.Listener, ConfirmationDialogFragment.Listener {

	private PromoActionInstanceEditMode _editMode;

	public static PromoActionInstancePhotoListFragment newInstance() {
		return new PromoActionInstancePhotoListFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must precede initLoader: a loader that already holds data may deliver it straight away,
		// and onLoadFinished dereferences _editMode.
		_editMode = getEditModeFromParent();
		getLoaderManager().initLoader(0, null, this);
	}

	private PromoActionInstance getPromoActionInstanceFromParent() {
		return getParent(IPromoActionInstanceProvider.class, true).getPromoActionInstance();
	}

	private PromoActionInstanceEditMode getEditModeFromParent() {
		return getParent(IPromoActionInstanceEditModeProvider.class, true).getPromoActionInstanceEditMode();
	}

	@Override
	public Loader<EntityResult<EntityCollection<Blob>>> onCreateLoader(int id, Bundle args) {
		return new PromoActionInstancePhotoListLoader(getActivity(), getPromoActionInstanceFromParent());
	}

	@Override
	public void onLoadFinished(Loader<EntityResult<EntityCollection<Blob>>> loader, EntityResult<EntityCollection<Blob>> result) {
		EntityCollection<Blob> blobs = result.getEntity();
		// Read-only is the inverse of editable; it hides each row's delete icon, so onDeleteClick
		// is reached only in editable mode.
		final PromoActionInstancePhotoListAdapter adapter = new PromoActionInstancePhotoListAdapter(getActivity(), blobs, !_editMode.isEditable());
		// Each new adapter gets this fragment as its listener, so delete clicks keep arriving
		// after every reload.
		adapter.setListener(this);
		setListAdapter(adapter);
		setEmptyText(result);
	}

	@Override
	public void onLoaderReset(Loader<EntityResult<EntityCollection<Blob>>> loader) {
	}

	@Override
	public void onListItemClick(ListView l, View v, int position) {
		super.onListItemClick(l, v, position);
		Blob blob = getPromoActionInstancePhotoListAdapter().getItem(position);
		PresentationActivity.startPresentation(getActivity(), blob.getId(), 1);
	}

	@Override
	public void onDeleteClick(PromoActionInstancePhotoListAdapter adapter, int position) {
		log("onDeleteClick - position=" + position);
		final Blob blob = getPromoActionInstancePhotoListAdapter().getItem(position);
		// The row position travels through the dialog as its Integer parameter and comes back in
		// onPositiveClick. No request id is passed.
		final ConfirmationDialogFragment dialog = ConfirmationDialogFragment.newDeleteRecordDialogInstance(this, null, position, blob.getOriginalName());
		dialog.show(getFragmentManager(), "ConfirmationDialog");
	}

	@Override
	public void onPositiveClick(ConfirmationDialogFragment fragment, UUID requestId, Integer param) {
		// The parameter is the position chosen when the dialog opened, and it is looked up in
		// whichever adapter is set at confirmation time.
		final Blob blob = getPromoActionInstancePhotoListAdapter().getItem(param);
		// The blob is not removed; it is saved with the Inactive state.
		blob.setState(EntityState.Inactive);
		getDao(Blob.class).save(blob);
	}

	@Override
	public void onNegativeClick(ConfirmationDialogFragment fragment, UUID requestId, Integer param) {
	}

	private PromoActionInstancePhotoListAdapter getPromoActionInstancePhotoListAdapter() {
		return (PromoActionInstancePhotoListAdapter) getListAdapter();
	}
}
