/*
 * Shows the item list of one catalogue. The arguments carry the catalogue id, and a loader with id
 * 0 uses it to fetch the items in the background. Each finished result first sets the empty text,
 * then goes to an adapter that is created on first use.
 */
package cz.solmetro.sfa.ui.products;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.collections.CollectionBase;
import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.SkuCatalogueItemListItem;

import java.util.UUID;

public class SkuCatalogueItemListFragment extends ListFragmentBase implements LoaderManager.LoaderCallbacks<EntityResult<CollectionBase<SkuCatalogueItemListItem>>>
{
	@Override
	protected int getLayoutResId()
	{
		return R.layout.sku_catalogue_item_list_fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// The loader starts here, once the activity exists, so onCreateLoader can use getActivity
		// and the arguments. initLoader reuses an existing loader with the same id across
		// recreation instead of querying again.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<EntityResult<CollectionBase<SkuCatalogueItemListItem>>> onCreateLoader(int id, Bundle args)
	{
		return new SkuCatalogueItemListLoader(getActivity(), new Args(getArguments()).skuCatalogueId());
	}

	@Override
	public void onLoadFinished(Loader<EntityResult<CollectionBase<SkuCatalogueItemListItem>>> loader, EntityResult<CollectionBase<SkuCatalogueItemListItem>> data)
	{
		setEmptyText(data);

		SkuCatalogueItemListAdapter listAdapter = (SkuCatalogueItemListAdapter) getListAdapter();

		// The adapter is created for the first result only; later results reuse it and just swap
		// the items.
		if (listAdapter == null)
		{
			listAdapter = new SkuCatalogueItemListAdapter(getActivity());
			setListAdapter(listAdapter);
		}

		listAdapter.setItems(data.getEntity());
	}

	@Override
	public void onLoaderReset(Loader<EntityResult<CollectionBase<SkuCatalogueItemListItem>>> loader)
	{

	}

	public static final class Args implements BundleEx
	{
		/**
		 * The key is prefixed with the class name to keep it apart from other entries in the same
		 * bundle.
		 */
		private static final String EXTRA_SKU_CATALOGUE_ID = SkuCatalogueItemListFragment.class.getName() + ".SkuCatalogueItemListArgs" + ".SkuCatalogueId";

		private final Bundle args;

		public Args(UUID skuCatalogueId)
		{
			this(new Bundle());

			args.putSerializable(EXTRA_SKU_CATALOGUE_ID, skuCatalogueId);
		}

		public Args(Bundle args)
		{
			this.args = args;
		}

		public UUID skuCatalogueId()
		{
			return (UUID) args.getSerializable(EXTRA_SKU_CATALOGUE_ID);
		}

		@Override
		public Bundle asBundle()
		{
			return args;
		}
	}
}
