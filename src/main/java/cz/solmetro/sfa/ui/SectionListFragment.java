/*
 * A generic list fragment whose data loading, adapter creation and click handling are all
 * delegated to a serializable settings object passed in the arguments bundle. newInstance stores
 * the settings, onCreate reads them back, and onActivityCreated starts loader 0, whose creation is
 * also handed to the settings. Each finished load replaces the list adapter with a new one built
 * by the settings. onFilterChanged restarts the same loader, so a new loader is built and its
 * result again replaces the adapter.
 */
package cz.solmetro.sfa.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.collections.CollectionBase;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.EntityResult;

import java.io.Serializable;

/**
 * A {@link ListFragmentBase} displaying a DAO entities.
 * 
 */
public class SectionListFragment<ITEM> extends ListFragmentBase implements LoaderManager.LoaderCallbacks<EntityResult<CollectionBase<ITEM>>> {

	/**
	 * Bundle key for the settings; implementations and everything they reference must be
	 * Serializable for the arguments to be stored.
	 */
	public static final String EXTRA_SETTINGS = "cz.solmetro.sfa.ui.SectionListFragment.Settings";
	private ISectionListFragmentSettings<ITEM> _settings;

	/**
	 * Builds fragment with given settings.
	 * 
	 * @param settings
	 *            The list settings.
	 * @return A created instance of {@link SectionListFragment}
	 */
	public static <ITEM> SectionListFragment<ITEM> newInstance(ISectionListFragmentSettings<ITEM> settings) {
		Bundle args = new Bundle();
		args.putSerializable(EXTRA_SETTINGS, settings);
		SectionListFragment<ITEM> fragment = new SectionListFragment<ITEM>();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read in onCreate so the settings exist before onActivityCreated starts the loader, which
		// calls onCreateLoader.
		_settings = getSettingsFromArguments();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<EntityResult<CollectionBase<ITEM>>> onCreateLoader(int arg0, Bundle arg1) {
		return this._settings.createLoader(this);
	}

	@Override
	public void onLoadFinished(Loader<EntityResult<CollectionBase<ITEM>>> arg0, EntityResult<CollectionBase<ITEM>> result) {
		// Each result builds a fresh adapter rather than updating the existing one.
		setEmptyText(result);
		updateList(result.getEntity());
		setListShown(true);
	}

	@Override
	public void onLoaderReset(Loader<EntityResult<CollectionBase<ITEM>>> arg0) {
	}

	@Override
	public void onListItemClick(ListView l, View v, int position) {
		super.onListItemClick(l, v, position);
		_settings.onListItemClick(this, position);
	}

	/**
	 * Refresh list when filter changes.
	 */
	public void onFilterChanged() {
		log("onFilterChanged");
		// restartLoader discards loader 0 and calls onCreateLoader again, so the settings build a
		// new loader.
		getLoaderManager().restartLoader(0, null, this);
	}

	private void updateList(CollectionBase<ITEM> result) {
		setListAdapter(this._settings.createAdapter(result));
	}

	private ISectionListFragmentSettings<ITEM> getSettingsFromArguments() {
		// Unchecked cast; the entry is whatever newInstance put under this key.
		return (ISectionListFragmentSettings<ITEM>)getArguments().getSerializable(EXTRA_SETTINGS);
	}

	public static interface ISectionListFragmentSettings<ITEM> extends Serializable {
		Loader<EntityResult<CollectionBase<ITEM>>> createLoader(SectionListFragment<ITEM> fragment);

		void onListItemClick(SectionListFragment<ITEM> fragment, int position);

		ListAdapter createAdapter(CollectionBase<ITEM> items);
	}
}
