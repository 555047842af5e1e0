/*
 * Master list of business targets. Rows are loaded through DataProvider using _filter and drawn
 * with BusinessTargetItemListItemControl. A click loads the full BusinessTarget and tells the
 * hosting IMasterContainer which id to show. New filters arrive through filter or filterList.
 * resetFilter, the clear-filter menu item and tenant changes fall back to a default filter limited
 * to active entities. Each change rereads the whole list and invalidates the options menu. The
 * filter and activated position survive recreation through the saved-state bundle.
 */
package cz.solmetro.sfa.ui.businesstarget;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.collections.CollectionBase;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.ui.base.controls.adapter.EnhancedListAdapter;
import cz.solmetro.amber.ui.base.controls.adapter.SimpleAdapter;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.utils.PhoneUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.BusinessTargetListData;
import cz.solmetro.sfa.data.DataProvider;
import cz.solmetro.sfa.entities.BusinessTarget;
import cz.solmetro.sfa.filters.BusinessTargetFilter;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.ui.IMasterFragment;

import java.sql.SQLException;
import java.util.UUID;

public class BusinessTargetSectionFragment extends ListFragmentBase implements IMasterFragment, IBusinessTargetListFilterListener {

    /**
     * Bundle key under which the serialized filter is saved.
     */
    private static final String FILTER = "cz.solmetro.sfa.ui.businesstarget.BusinessTargetSectionFragment.Filter";
    public static final int MENU_ID = 18;
    private static final String STATE_ACTIVATED_POSITION = "activated_position";
    /**
     * -1 equals ListView.INVALID_POSITION and means no row is activated.
     */
    private int _activatedPosition = -1;
    private BusinessTargetFilter _filter;
    private BusinessTargetDetailFragmentProvider _detailProvider = new BusinessTargetDetailFragmentProvider();
    /**
     * Id of the target shown in the detail pane; null tells the container to show nothing.
     */
    private UUID _selectedItem = null;

    @Override
    public String getMenuId() {
        return Integer.toString(MENU_ID);
    }

    @Override
    public DetailFragmentProvider getDetailProvider() {
        return _detailProvider;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.section_fragment;
    }

    @Override
    public String getTitle() {
        return SfaApp.getContext().getString(R.string.business_targets);
    }

    public void onBusinessTargetListItemSelected(BusinessTarget target) {
        // The id is forwarded at once, but loadSelectedContent passes it on only while this
        // fragment is the container's loaded section.
        _selectedItem = BusinessTargetSectionFragment.this.getNullableId(target);
        loadSelectedContent();
    }

    @Override
    public void onFragmentSelected() {
    }

    public BusinessTargetSectionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A restored filter takes precedence; otherwise the default active-only filter is used,
        // the same one removeFilteringFromList builds.
        if (savedInstanceState != null && savedInstanceState.containsKey(FILTER)) {
            _filter = (BusinessTargetFilter) savedInstanceState.getSerializable(FILTER);
        } else {
            _filter = new BusinessTargetFilter();
            _filter.state = EntityState.Active;
        }

        // Restore the previously serialized activated item position.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState
                    .getInt(STATE_ACTIVATED_POSITION));
        }

        // _selectedItem is not saved in the bundle, so on a new instance it is null here and the
        // container is told to show nothing.
        this.loadSelectedContent();
        setActivateOnItemClick(true);

        ListView listView = this.getListView();
        listView.setDrawSelectorOnTop(true);

        // Called last, because the query depends on the _filter settled above.
        readData();
    }


    @Override
    public void onListItemClick(ListView listView, View view, int position) {
        super.onListItemClick(listView, view, position);
        EnhancedListAdapter listAdapter = (EnhancedListAdapter) this.getListView().getAdapter();
        BusinessTargetListData item = (BusinessTargetListData) listAdapter.getItem(position);

        // A list row holds only summary data, so the full entity is loaded by id through the DAO
        // before it is reported.
        this.onBusinessTargetListItemSelected(getDao(BusinessTarget.class).load(item.getId()));
    }

    @Override
    public void filterList(BusinessTargetFilter filter) {
        _filter = filter;
        readData();
        // Makes onPrepareOptionsMenu run again so the clear-filter item follows the new filter.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void removeFilteringFromList() {
        _filter = new BusinessTargetFilter();
        _filter.state = EntityState.Active;
        readData();
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public BusinessTargetFilter getFilter() {
        return _filter;
    }

    @Override
    public boolean isFilterActive() {
        if (_filter != null && !_filter.isEmpty()) {
            return true;
        }
        return false;
    }

    @Override
    public void filter(Object filter) {
        // Checking position -1 drops the single-choice check, so no old row stays highlighted in
        // the rebuilt list.
        getListView().setItemChecked(-1, true);
        this.filterList((BusinessTargetFilter) filter);
    }

    @Override
    public void resetFilter() {
        getListView().setItemChecked(-1, true);
        this.removeFilteringFromList();
    }

    @Override
    public void onTenantChanged() {
        // Falls back to the default filter, then tells the container that nothing is selected, so
        // any open detail is cleared.
        resetFilter();
        getListView().setItemChecked(-1, true);
        ((IMasterContainer) getActivity()).onItemSelected(null);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a real position is saved, so onViewCreated restores one only if a row was
        // activated.
        if (_activatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt(STATE_ACTIVATED_POSITION, _activatedPosition);
        }
        // Stored with putSerializable, which requires BusinessTargetFilter to be Serializable.
        outState.putSerializable(FILTER, getFilter());
    }

    @Override
    public void refreshItem(UUID entityId) {
    }

    private void loadSelectedContent() {
        // Only the section currently loaded in the container may drive the detail pane; otherwise
        // the call does nothing.
        if (((IMasterContainer) getActivity()).getLoadedSection() == this) {
            if (_selectedItem == null) {
                ((IMasterContainer) getActivity()).onItemSelected(null);
            } else {
                ((IMasterContainer) getActivity()).onItemSelected(_selectedItem);
            }
        }
    }

    public void setActivateOnItemClick(boolean activateOnItemClick) {
        // When setting CHOICE_MODE_SINGLE, ListView will automatically
        // give items the 'activated' state when touched.
        getListView().setChoiceMode(
                activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
                        : ListView.CHOICE_MODE_NONE);
    }

    /**
     * INVALID_POSITION unchecks the previously activated row, and any other value checks the new
     * one; either way the value is remembered for onSaveInstanceState.
     */
    public void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(_activatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        _activatedPosition = position;
    }

    private void readData() {
        DataProvider dataProvider = new DataProvider(new BusinessTargetListData.ClauseProvider().getSelectClauses(), _filter);
        Cursor cursor = null;
        try {
            cursor = dataProvider.load();
            CollectionBase<BusinessTargetListData> collection = new CollectionBase<>(cursor,
                    new BusinessTargetListData.CursorConvertor());
            EnhancedListAdapter<BusinessTargetListData> adapter =
                    new SimpleAdapter<>(new StandardListItemControl<>(this::getContext, new BusinessTargetItemListItemControl(getContext())));
            adapter.setItems(collection);
            getListView().setAdapter(adapter);
        } catch (SQLException ex) {
            LogMessage.logException(ex);
            throw new RuntimeException(ex);
        } finally {
            // The cursor is closed once the adapter is set, and also when loading failed.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.merchandising_bar, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem clearFilterMenuItem = menu.findItem(R.id.menu_item_clear_filter);
        // The clear-filter entry is visible only while the filter has criteria; each
        // invalidateOptionsMenu call reruns this check.
        clearFilterMenuItem.setVisible(_filter != null && !_filter.isEmpty());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The overview item is handled here only on phones; elsewhere it falls through to the
        // clear-filter check and then to the superclass.
        if (PhoneUtils.isPhone(getActivity())) {
            switch (item.getItemId()) {
                case R.id.menu_item_show_overview:
                    showOverviewFragment();
                    return true;
            }
        }
        switch (item.getItemId()) {
            case R.id.menu_item_clear_filter:
                this.removeFilteringFromList();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showOverviewFragment() {
        // Swaps the master container for the provider's overview fragment and adds the change to
        // the back stack as business_target_overview, so Back returns to the list.
        Fragment fragment = getDetailProvider().getOverview().getFragment();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.master_container, fragment);
        transaction.addToBackStack("business_target_overview");
        transaction.commit();
    }
}
