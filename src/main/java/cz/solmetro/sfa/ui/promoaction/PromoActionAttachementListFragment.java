/*
 * Lists the attachments of the promo action supplied by a parent that implements
 * IPromoActionProvider. When the activity is created the fragment starts loader 0, whose
 * PromoActionAttachementListLoader fetches the attachments. When loading finishes, a new
 * PromoActionAttachementListAdapter replaces the list adapter and the empty text is set from the
 * result. Tapping a row opens PresentationActivity for that Blob's id.
 */
package cz.solmetro.sfa.ui.promoaction;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.sfa.entities.PromoAction;
import cz.solmetro.sfa.ui.listeners.IPromoActionProvider;
import cz.solmetro.sfa.ui.presentation.PresentationActivity;

public class PromoActionAttachementListFragment extends ListFragmentBase implements
		LoaderManager.LoaderCallbacks<EntityResult<EntityCollection<Blob>>> {

	public static PromoActionAttachementListFragment newInstance() {
		return new PromoActionAttachementListFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loader id 0 takes no arguments. initLoader reuses an existing loader with this id, for
		// example after a configuration change, instead of creating a new one.
		getLoaderManager().initLoader(0, null, this);
	}

	private PromoAction getPromoActionFromParent() {
		return getParent(IPromoActionProvider.class, true).getPromoAction();
	}

	@Override
	public Loader<EntityResult<EntityCollection<Blob>>> onCreateLoader(int id, Bundle args) {
		return new PromoActionAttachementListLoader(getActivity(), getPromoActionFromParent());
	}

	@Override
	public void onLoadFinished(Loader<EntityResult<EntityCollection<Blob>>> loader,
							   EntityResult<EntityCollection<Blob>> result) {
		EntityCollection<Blob> entity = result.getEntity();

		// A fresh adapter is built for every delivered result rather than updating the old one.
		setListAdapter(new PromoActionAttachementListAdapter(getActivity(), entity));

		setEmptyText(result);
	}

	/**
	 * Does nothing, so the current adapter keeps its reference to the last collection it was
	 * given.
	 */
	@Override
	public void onLoaderReset(Loader<EntityResult<EntityCollection<Blob>>> loader) {
	}

	@Override
	public void onListItemClick(ListView l, View v, int position) {
		super.onListItemClick(l, v, position);

		PromoActionAttachementListAdapter adapter = (PromoActionAttachementListAdapter) getListAdapter();
		// The cast relies on onLoadFinished having set this adapter type, and the position indexes
		// its list directly.
		Blob item = adapter.getItem(position);

		PresentationActivity.startPresentation(getActivity(), item.getId(), 1);
	}

}
