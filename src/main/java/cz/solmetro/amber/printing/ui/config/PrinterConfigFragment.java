/*
 * Lists the device config followed by the configs of its selected printer, loaded in the
 * background by PrinterConfigLoader. The fragment listens to the default shared preferences from
 * onCreate to onDestroy and restarts the loader on any change, so the list reloads whenever stored
 * settings change. Clicking a row hands this fragment to that entry's onSelect, which decides what
 * happens next.
 */
package cz.solmetro.amber.printing.ui.config;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.Chest;
import cz.solmetro.amber.printing.config.DeviceConfig;
import cz.solmetro.amber.printing.config.PrinterConfig;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.EntityResult;

import java.util.List;

public final class PrinterConfigFragment extends ListFragmentBase
        implements LoaderManager.LoaderCallbacks<EntityResult<List<PrinterConfig>>>,
        SharedPreferences.OnSharedPreferenceChangeListener {

    public static PrinterConfigFragment newInstance() {
        return new PrinterConfigFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy, so the listener stays attached only while
        // the fragment exists.
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 is the only one used, and restartLoader in onSharedPreferenceChanged uses
        // the same id.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public Loader<EntityResult<List<PrinterConfig>>> onCreateLoader(int i, Bundle bundle) {
        // Each load gets a fresh DeviceConfig built from the current context and application.
        return new PrinterConfigLoader(getActivity(), new DeviceConfig(getContext(), (Chest)getActivity().getApplication()));
    }

    @Override
    public void onLoadFinished(Loader<EntityResult<List<PrinterConfig>>> loader, EntityResult<List<PrinterConfig>> result) {
        // The empty text comes from the result, which lets a load failure show its own message in
        // place of the list.
        setEmptyText(result.getListEmptyText(getActivity()));
        updateList(result.getEntity());
    }

    @Override
    public void onLoaderReset(Loader<EntityResult<List<PrinterConfig>>> loader) {
    }

    @Override
    public void onListItemClick(ListView l, View v, int position) {
        super.onListItemClick(l, v, position);
        // Taps are ignored when isFastClick returns true; otherwise the tapped entry handles the
        // selection itself.
        if (!isFastClick())
            ((PrinterConfig) getListAdapter().getItem(position)).onSelect(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Reloads for every key, because the key is not checked.
        getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Creates the adapter on the first load and reuses it afterwards, replacing only its items.
     */
    private void updateList(List<PrinterConfig> configs) {
        PrinterConfigAdapter adapter = (PrinterConfigAdapter) getListAdapter();
        if (adapter == null) {
            adapter = new PrinterConfigAdapter(getActivity());
            setListAdapter(adapter);
        }
        adapter.setItems(configs);
    }
}
