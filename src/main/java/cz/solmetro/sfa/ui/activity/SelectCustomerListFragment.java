/*
 * Shows customers loaded through a loader, lets the user tick one or several of them, and keeps
 * the ticked ids in the adapter. The filter drives the loader; on a first start it is built from
 * the fragment arguments. After every reload and every tap, the list view's checked rows are
 * synced again from the adapter's ids, so the selection survives reloads and filter changes. Both
 * the filter and the selected ids are saved in the instance state, and the host is told after each
 * tap.
 */
package cz.solmetro.sfa.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.sfa.data.CustomerListItem;
import cz.solmetro.sfa.entities.UserDayInfo;
import cz.solmetro.sfa.filters.CustomerFilter;
import cz.solmetro.sfa.ui.customer.CustomerListAdapter2;
import cz.solmetro.sfa.ui.customer.CustomersLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Customer picker used when planning activities and wherever a customer has to be chosen. The
 * host (ISelectCustomerListFragment) decides whether one (1) or several (2) customers may be
 * chosen; the list is limited to the scenario's customer scope when a scenario id is given.
 */
public class SelectCustomerListFragment extends ListFragmentBase implements LoaderManager.LoaderCallbacks<List<CustomerListItem>> {

    public static final String ARG_SCENARIO_UID = "SelectCustomerListFragment.scenarioUid";
    public static final String ARG_DAY_INFO_ID = "SelectCustomerListFragment.dayInfoId";

    private static final String STATE_FILTER = "cz.solmetro.sfa.ui.activity.SelectCustomerListFragment.Filter";
    private static final String STATE_SELECTED = "cz.solmetro.sfa.ui.activity.SelectCustomerListFragment.Selected";
    private static final int LOADER_ID = 1;

    /**
     * The filter the next load uses; after onCreate it is always set, either restored or built
     * from the arguments.
     */
    private CustomerFilter _filter;
    private CustomerListAdapter2 _adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_FILTER)) {
            _filter = (CustomerFilter) savedInstanceState.getSerializable(STATE_FILTER);
        } else {
            _filter = createDefaultFilter();
        }

        // The adapter needs the selection type when it is built, so the host is asked here;
        // without a host the type is 2.
        _adapter = new CustomerListAdapter2(getActivity(), getSelectionType());

        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_SELECTED)) {
            @SuppressWarnings("unchecked")
            ArrayList<UUID> selected = (ArrayList<UUID>) savedInstanceState.getSerializable(STATE_SELECTED);
            // The saved ids are replayed through the adapter's click handling in their saved
            // order, so the adapter rebuilds its own selection before any rows are loaded.
            for (UUID id : selected) {
                _adapter.onItemClicked(id);
            }
        }
        setListAdapter(_adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list view's choice mode follows the same selection type as the adapter: 1 gives
        // single choice, and any other value gives multiple choice.
        getListView().setChoiceMode(getSelectionType() == 1 ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        // The first load starts here, once the activity exists.
        readData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_FILTER, _filter);
        outState.putSerializable(STATE_SELECTED, getSelectedItems());
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position) {
        super.onListItemClick(listView, view, position);

        CustomerListItem item = _adapter.getItem(position);
        // The adapter, not the list view, holds the selection; the checked rows are then redrawn
        // from it.
        _adapter.onItemClicked(item.getId());
        markSelectedItems();

        ISelectCustomerListFragment host = getParent(ISelectCustomerListFragment.class, true);
        if (host != null) {
            host.onItemSelected(position);
        }
    }

    /**
     * The chosen customer ids in the order they were picked; a new list, safe to put in an
     * intent.
     */
    public ArrayList<UUID> getSelectedItems() {
        return new ArrayList<>(_adapter.getSelectedIds());
    }

    /**
     * Replaces the filter and reloads the list; the chosen customers stay chosen.
     */
    public void setFilter(CustomerFilter filter) {
        _filter = filter;
        // A filter without a scenario gets the one from the arguments, so a filter built elsewhere
        // still keeps the list within the scenario; the passed object itself is changed.
        if (_filter.scenarioId == null) {
            _filter.scenarioId = getScenarioId();
        }
        readData();
    }

    @Override
    public Loader<List<CustomerListItem>> onCreateLoader(int id, Bundle args) {
        return new CustomersLoader(getActivity(), _filter);
    }

    @Override
    public void onLoadFinished(Loader<List<CustomerListItem>> loader, List<CustomerListItem> data) {
        // After a reload the rows may sit at new positions, so the checked states are recomputed
        // from the ids rather than kept by position.
        _adapter.setItems(data);
        markSelectedItems();
    }

    @Override
    public void onLoaderReset(Loader<List<CustomerListItem>> loader) {
    }

    private void readData() {
        // Without an activity there is no loader manager context to load into, so the load is
        // skipped.
        if (getActivity() == null) {
            return;
        }
        // restartLoader so the new filter is used even when a loader already exists.
        LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, this);
    }

    private void markSelectedItems() {
        // Both taps and finished loads call this, and there is no list view to mark before the
        // view exists or after it is destroyed.
        if (getView() == null) {
            return;
        }
        ListView listView = getListView();
        List<UUID> selected = _adapter.getSelectedIds();
        // Every row is set, not only the tapped one, so a row that lost its selection is unchecked
        // too; contains on a list is linear, so the pass costs rows times selected ids.
        for (int i = 0; i < _adapter.getCount(); i++) {
            listView.setItemChecked(i, selected.contains(_adapter.getItem(i).getId()));
        }
    }

    private CustomerFilter createDefaultFilter() {
        CustomerFilter filter = new CustomerFilter();
        filter.states = CustomerFilter.DEFAULT_STATES;
        filter.scenarioId = getScenarioId();

        UUID dayInfoId = getDayInfoId();
        if (dayInfoId != null) {
            // A given day-info id is loaded to find the planned day; a missing record or a missing
            // date leaves the filter without a planned day.
            UserDayInfo dayInfo = getDao(UserDayInfo.class).load(dayInfoId);
            if (dayInfo != null && dayInfo.getDate() != null) {
                // The next-visit column and the planned-for-day criterion refer to the planned day.
                filter.plannedDay = dayInfo.getDate();
            }
        }
        return filter;
    }

    private int getSelectionType() {
        ISelectCustomerListFragment host = getParent(ISelectCustomerListFragment.class, true);
        // Falls back to 2, several customers, when no host implements the interface.
        return host == null ? 2 : host.selectionType();
    }

    private UUID getScenarioId() {
        String value = getArguments() == null ? null : getArguments().getString(ARG_SCENARIO_UID);
        // A value that is not a UUID string makes UUID.fromString throw IllegalArgumentException.
        return value == null ? null : UUID.fromString(value);
    }

    private UUID getDayInfoId() {
        String value = getArguments() == null ? null : getArguments().getString(ARG_DAY_INFO_ID);
        return value == null ? null : UUID.fromString(value);
    }

    /**
     * Implemented by the hosts of the picker.
     */
    public interface ISelectCustomerListFragment {
        /**
         * 1 lets one customer be chosen, 2 several.
         */
        int selectionType();

        /**
         * Called after a row was tapped, with its position.
         */
        void onItemSelected(int position);
    }
}
