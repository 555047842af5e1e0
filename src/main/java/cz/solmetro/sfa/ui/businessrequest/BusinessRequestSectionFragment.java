/*
 * Shows a filtered list of business requests in the master pane and reports the selected request
 * id to the hosting IMasterContainer activity. Rows come from loader id 1, whose arguments carry a
 * snapshot of the current filter. The filter lives in _filterData, with _filter recording whether
 * an explicit filter was applied. Every filter change, whether from the menu date presets, the
 * filter activity result, or filterList and resetFilter calls from outside, updates the filter,
 * restarts the loader through readData and invalidates the options menu. The filter and the
 * activated row survive recreation through the saved-instance bundle, but the filter is saved only
 * on non-phone devices.
 */
package cz.solmetro.sfa.ui.businessrequest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.controls.adapter.EnhancedListAdapter;
import cz.solmetro.amber.ui.base.controls.adapter.SimpleAdapter;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.utils.PhoneUtils;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.BusinessRequestListData;
import cz.solmetro.sfa.entities.BusinessRequest;
import cz.solmetro.sfa.filters.BusinessRequestListFilter;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.ui.IMasterFragment;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;

import java.util.List;
import java.util.UUID;

public class BusinessRequestSectionFragment extends FragmentBase implements IMasterFragment, IBusinessRequestListFilterListener, ConfirmationDialogFragment.Listener, LoaderManager.LoaderCallbacks<List<BusinessRequestListData>>, IBusinessRequestProvider {

    /**
     * Exposed to the host as a string through getMenuId.
     */
    public static final int MENU_ID = 6;

    /**
     * Intent extra key used both to send the current filter to BusinessRequestFilterActivity and
     * to read the edited filter back in onActivityResult.
     */
    public static final String EXTRA_FILTER = "cz.solmetro.sfa.ui.businessrequest.BusinessRequestSectionFragment.Filter";
    private static final String FILTER = "filter";
    /**
     * Used as a key in the saved-instance bundle and also in the loader argument bundle built by
     * readData.
     */
    private static final String FILTER_DATA = "filter_data";
    private static final String STATE_ACTIVATED_POSITION = "activated_position";

    /**
     * Matched in onActivityResult to recognise the result of startFilterActivity.
     */
    private static final int ACTIVITY_REQUEST_CODE_FILTER = 1;
    /**
     * The last checked row, or INVALID_POSITION when there is none; it is written to the bundle
     * only when it is valid.
     */
    private int _activatedPosition = ListView.INVALID_POSITION;
    /**
     * Set to true by filterList and to false by removeFilteringFromList; setDateForFilter leaves
     * it unchanged. onCreateView restores it from the bundle or forces it to false.
     */
    private boolean _filter;
    /**
     * ensureFilter registers this fragment as the change listener only on instances it creates
     * itself. Objects passed to filterList or restored from the bundle are used as they are.
     */
    private BusinessRequestListFilter _filterData;

    private ListView listview;
    private FloatingActionButton fab;
    /**
     * Null means no selection, and the host is then told onItemSelected(null).
     */
    private UUID _selectedBusinessRequestId = null;

    private BusinessRequestDetailFragmentProvider _detailProvider = new BusinessRequestDetailFragmentProvider();

    /**
     * The activity is supplied lazily through requireActivity, so it is resolved when the button
     * is pressed rather than when the fragment is constructed.
     */
    private final Procedure<Void> newBusinessRequestAction = new NewBusinessRequestCreation(this::requireActivity);

    /**
     * Stores the id and at once pushes it to the host through loadSelectedContent, so the detail
     * pane follows every click.
     */
    public void onBusinessRequestListItemSelected(BusinessRequest requestInfo) {
        _selectedBusinessRequestId = getNullableId(requestInfo);
        loadSelectedContent();
    }

    @Override
    public String getMenuId() {
        return Integer.toString(MENU_ID);
    }

    @Override
    public DetailFragmentProvider getDetailProvider() {
        return _detailProvider;
    }

    @Override
    public String getTitle() {
        return SfaApp.getContext().getString(R.string.business_requests);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Creates the filter before any view exists, so getFilter and isFilterActive never see
        // null. setHasOptionsMenu enables the business_request_bar menu.
        ensureFilter();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the customer task layout, which must provide the listview and fab ids looked up
        // below.
        final View rootView = inflater.inflate(R.layout.customer_task_section_fragment, container, false);

        listview = (ListView) rootView.findViewById(R.id.listview);
        listview.setFastScrollEnabled(true);
        listview.setDrawSelectorOnTop(true);

        // onLoadFinished casts the list adapter to EnhancedListAdapter, so any replacement adapter
        // must satisfy that cast.
        SimpleAdapter<BusinessRequestListData> adapter =
                new SimpleAdapter<BusinessRequestListData>(
                        new StandardListItemControl<>(this::getContext, new BusinessRequestSectionListItemControl(getActivity())
                        ));

        listview.setAdapter(adapter);

        // A filter found in the bundle replaces the one created in onCreate. Otherwise the
        // existing filter is kept, or created if it is still null.
        if (savedInstanceState != null && savedInstanceState.containsKey(FILTER_DATA))
            _filterData = (BusinessRequestListFilter) savedInstanceState.getSerializable(FILTER_DATA);
        else
            ensureFilter();

        // A missing key resets the flag to false. On phones the key is never saved, so the flag
        // always starts false after recreation.
        if (savedInstanceState != null && savedInstanceState.containsKey(FILTER))
            _filter = savedInstanceState.getBoolean(FILTER);
        else
            _filter = false;
        // Must run after the filter is restored, because the loader arguments capture _filterData
        // at this moment.
        readData();

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row holds only list data, so the full entity is loaded from the DAO by
                // requestId before it is reported.
                final BusinessRequestListData dataItem = (BusinessRequestListData) listview.getAdapter().getItem(position);
                final BusinessRequest businessRequest = Application.getInstance().getDao(BusinessRequest.class).load(dataItem.requestId);
                onBusinessRequestListItemSelected(businessRequest);
            }
        });

        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        // An exception from the creation procedure is logged and shown as a generic error toast
        // instead of propagating out of the click handler.
        fab.setOnClickListener(v -> {
            try {
                newBusinessRequestAction.execute(null);
            } catch (Exception e) {
                LogMessage.logException(e);
                ScreenUtils.showToast(getContext(), R.string.unknown_error);
            }
        });

        // Pushes the current selection to the host so the detail pane matches it; for a new
        // instance this is null.
        loadSelectedContent();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restored here rather than in onCreateView's early steps because setActivatedPosition
        // needs the list view.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState
                    .getInt(STATE_ACTIVATED_POSITION));
        }

        // Single-choice mode keeps the clicked row highlighted.
        setActivateOnItemClick(true);
    }

    public void setActivateOnItemClick(boolean activateOnItemClick) {
        listview.setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
                : ListView.CHOICE_MODE_NONE);
    }

    /**
     * INVALID_POSITION unchecks the previously stored row instead of checking a row. For example,
     * with 3 stored, passing INVALID_POSITION unchecks row 3 and stores INVALID_POSITION.
     */
    public void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            listview.setItemChecked(_activatedPosition, false);
        } else {
            listview.setItemChecked(position, true);
        }

        _activatedPosition = position;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only valid positions are written, so a missing key on restore means nothing was
        // selected.
        if (_activatedPosition != ListView.INVALID_POSITION) {
            outState.putInt(STATE_ACTIVATED_POSITION, _activatedPosition);
        }

        // Phones skip saving the filter, so after recreation they start with the default filter
        // and an inactive flag.
        if (!PhoneUtils.isPhone(getActivity())) {
            outState.putSerializable(FILTER_DATA, _filterData);
            outState.putBoolean(FILTER, _filter);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.business_request_bar, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true to consume the event; any other id falls through to the
        // superclass.
        switch (item.getItemId()) {

            case R.id.menu_item_show_overview:
                showOverviewFragment();
                return true;
            case R.id.menu_item_clear_filter:
                removeFilteringFromList();
                return true;

            case R.id.menu_item_today:
                // The "today" preset sets both bounds to today, giving a one-day range.
                setDateForFilter(SfaDate.getToday(), SfaDate.getToday());

                return true;

            case R.id.menu_item_tomorrow:
                setDateForFilter(SfaDate.getTomorow(), SfaDate.getTomorow());
                return true;

            case R.id.menu_item_this_week:
                // The "this week" preset runs from today to the end of the week that contains
                // today.
                setDateForFilter(SfaDate.getToday(), SfaDate.getEndOfWeekForDate(SfaDate.getToday()));

                return true;

            case R.id.menu_item_all:
                // Null bounds remove the date restriction without touching the filter's other
                // fields.
                setDateForFilter(null, null);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public BusinessRequestListFilter getFilter() {
        ensureFilter();
        return _filterData;
    }

    @Override
    public boolean isFilterActive() {
        ensureFilter();
        // Active means the filter reports itself non-empty, regardless of the _filter flag.
        return !_filterData.isEmpty();
    }

    @Override
    public void filter(Object filter) {
        // The argument must be a BusinessRequestListFilter; any other type fails the cast.
        filterList((BusinessRequestListFilter) filter);
    }

    @Override
    public void resetFilter() {
        removeFilteringFromList();
    }

    @Override
    public void onTenantChanged() {
        // Switching tenant drops the filter and the selection, then tells the host nothing is
        // selected.
        this.resetFilter();
        _selectedBusinessRequestId = null;
        listview.setItemChecked(ListView.INVALID_POSITION, true);
        ((IMasterContainer) getActivity()).onItemSelected(null);
    }

    public void startFilterActivity() {
        Intent intent = new Intent(getActivity(), BusinessRequestFilterActivity.class);
        // The filter is sent as the starting point for editing; the edited copy returns through
        // onActivityResult.
        intent.putExtra(EXTRA_FILTER, _filterData);
        startActivityForResult(intent, ACTIVITY_REQUEST_CODE_FILTER);
    }

    private void ensureFilter() {
        if (_filterData == null) {
            _filterData = new BusinessRequestListFilter();
            // A new filter is reset to its defaults and gets this fragment as its change listener.
            _filterData.reset();

            _filterData.setOnFilterChangedListener(this);
        }
    }

    private void readData() {
        // destroyLoader comes first because initLoader reuses an existing loader with the same id
        // and ignores new arguments. Without it, the list would keep showing the old filter's
        // data.
        getLoaderManager().destroyLoader(1);

        Bundle loaderArgs = new Bundle();
        loaderArgs.putSerializable(FILTER_DATA, _filterData);
        getLoaderManager().initLoader(1, loaderArgs, this);
    }

    @Override
    public void filterList(BusinessRequestListFilter filterData) {
        // Replaces the filter object wholesale and marks it active. The menu is invalidated so
        // filter-dependent items can refresh.
        _filterData = filterData;
        readData();
        _filter = true;
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void removeFilteringFromList() {
        ensureFilter();
        // Resets in place, so the same object and its listener stay in use.
        _filterData.reset();
        readData();
        _filter = false;
        getActivity().invalidateOptionsMenu();
    }

    public void setDateForFilter(SfaDate startDate, SfaDate endDate) {
        ensureFilter();
        // Edits the bounds in place on the shared filter object, so any fragment already holding
        // this instance sees the change.
        _filterData.from = startDate;
        _filterData.to = endDate;
        readData();
        getActivity().invalidateOptionsMenu();

        // Keeps the detail pane consistent: a filter fragment receives the updated filter, and an
        // overview fragment is refreshed by calling its onResume directly.
        if (getFragmentManager().findFragmentById(R.id.detail_container) instanceof BusinessRequestFilterFragment) {
            ((BusinessRequestFilterFragment) getFragmentManager().findFragmentById(R.id.detail_container)).setFilter(_filterData);
        } else if (getFragmentManager().findFragmentById(R.id.detail_container) instanceof BusinessRequestOverviewFragment) {
            ((BusinessRequestOverviewFragment) getFragmentManager().findFragmentById(R.id.detail_container)).onResume();
        }
    }

    private void loadSelectedContent() {
        if (_selectedBusinessRequestId == null)
            ((IMasterContainer) getActivity()).onItemSelected(null);
        else
            ((IMasterContainer) getActivity()).onItemSelected(_selectedBusinessRequestId);
    }

    @Override
    public void onFragmentSelected() {
    }

    @Override
    public BusinessRequest getBusinessRequest() {
        // Loads the entity from the DAO on every call rather than caching it, using the currently
        // selected id.
        return getDao(BusinessRequest.class).load(_selectedBusinessRequestId);
    }

    @Override
    public Loader<List<BusinessRequestListData>> onCreateLoader(int id, Bundle args) {
        // Uses the filter snapshot that readData placed in the arguments, not the live field.
        final BusinessRequestListFilter filter = (BusinessRequestListFilter) args.getSerializable(FILTER_DATA);
        return new BusinessRequestLoader(getActivity(), filter);
    }

    @Override
    public void onLoadFinished(Loader<List<BusinessRequestListData>> loader, List<BusinessRequestListData> data) {
        ((EnhancedListAdapter<BusinessRequestListData>) listview.getAdapter()).setItems(data);
    }

    @Override
    public void onLoaderReset(Loader<List<BusinessRequestListData>> loader) {
    }

    private void showOverviewFragment() {
        // Places the overview in the master container and adds it to the back stack, so Back
        // returns to the list.
        final Fragment overview = _detailProvider.getOverview().getFragment();
        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.master_container, overview);
        transaction.addToBackStack("business_request_overview");
        transaction.commit();
    }

    @Override
    public void onNegativeClick(ConfirmationDialogFragment dialog, UUID id, Integer selection) {

    }

    @Override
    public void onPositiveClick(ConfirmationDialogFragment dialog, UUID id, Integer selection) {

    }

    @Override
    public void refreshItem(UUID id) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled filter result returns early, skipping the adapter rebuild and reload. Any
        // other request code falls through to them.
        switch (requestCode) {
            case ACTIVITY_REQUEST_CODE_FILTER:
                if (resultCode != Activity.RESULT_OK) return;
                // An OK result applies the returned filter; filterList already reloads, and the
                // reload after the adapter rebuild below fills the new adapter.
                filterList((BusinessRequestListFilter) data.getSerializableExtra(EXTRA_FILTER));
                break;
        }
        // The fresh adapter starts empty, so rows reappear only when the restarted loader
        // delivers.
        SimpleAdapter<BusinessRequestListData> adapter =
                new SimpleAdapter<BusinessRequestListData>(
                        new StandardListItemControl<>(this::getContext, new BusinessRequestSectionListItemControl(getActivity())
                        ));

        listview.setAdapter(adapter);

        readData();
    }
}
