/*
 * Keeps the tour plan screen's state and passes it to the list and map child fragments: the shown
 * day, the customer filter, the phone's list-or-map choice and the all-customers map mode. The
 * children get the initial values as arguments when first added; later changes reach them through
 * broadcasts, with a new day sent by refreshDay and the map mode sent from the menu. Filter
 * changes take a round trip: filter and resetFilter only broadcast, and the section's own receiver
 * updates its fields and the menu when the broadcast arrives. The day spinner sits in the action
 * bar only between onStart and onStop.
 */
package cz.solmetro.sfa.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.filters.CustomerFilter;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IMasterFragment;
import cz.solmetro.sfa.ui.customer.CustomerFilterChanged;
import cz.solmetro.sfa.ui.map.MapTourplanActivity;

import java.util.Calendar;
import java.util.UUID;

/**
 * The drawer's "activities" section: the tour plan of one day. The day is chosen in a spinner in
 * the action bar (a year back and a year ahead); the day's visits, with the start and the end of
 * the day as header and footer, are listed by ActivityListFragment and shown on the map by
 * ActivityMapFragment. Large layouts show list and map side by side, phones one of them at a time.
 * <p>
 * The children follow the section through local broadcasts: a new day (TourplanDateChanged), a
 * customer filter (CustomerFilterChanged, sent by the filter dialog MainActivity opens) and the map
 * mode (TourplanMapModeChanged). The section has no detail pane; a visit's detail opens from the
 * list.
 */
public class TourplanSectionFragment extends FragmentBase implements IMasterFragment {

    /**
     * Returned in string form by getMenuId.
     */
    public static final int MENU_ID = 3;

    private static final String STATE_DATE = "cz.solmetro.sfa.ui.activity.TourplanSectionFragment.Date";
    private static final String STATE_FILTER = "cz.solmetro.sfa.ui.activity.TourplanSectionFragment.Filter";
    private static final String STATE_FILTER_DATA = "cz.solmetro.sfa.ui.activity.TourplanSectionFragment.FilterData";
    private static final String STATE_MAP_SHOWN = "cz.solmetro.sfa.ui.activity.TourplanSectionFragment.MapShown";
    private static final String STATE_ALL_CUSTOMERS = "cz.solmetro.sfa.ui.activity.TourplanSectionFragment.AllCustomers";

    private SfaDate date;
    /**
     * Whether a user filter is active; drives the clear-filter item and isFilterActive.
     */
    private boolean filter;
    /**
     * Holds the default-states filter whenever no filter is active, so the list, the map and the
     * next dialog always have a filter to start from.
     */
    private CustomerFilter filterData;
    /** Phones only: the map is shown instead of the list. */
    private boolean mapShown;
    /**
     * The map mode sent with TourplanMapModeChanged; it changes only through the menu toggle.
     */
    private boolean allCustomers;

    private CustomerFilterChanged onFilterChanged;
    private Spinner daySpinner;
    private DaysListAdapter daysAdapter;
    private View listPane;
    private View mapPane;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (savedInstanceState != null) {
            // The day is stored as a long by onSaveInstanceState and rebuilt here through
            // SfaDate's long constructor.
            date = new SfaDate(savedInstanceState.getLong(STATE_DATE));
            filter = savedInstanceState.getBoolean(STATE_FILTER);
            filterData = (CustomerFilter) savedInstanceState.getSerializable(STATE_FILTER_DATA);
            mapShown = savedInstanceState.getBoolean(STATE_MAP_SHOWN);
            allCustomers = savedInstanceState.getBoolean(STATE_ALL_CUSTOMERS);
        } else {
            // A fresh section shows today, with no filter and the list pane on phones.
            date = SfaDate.getToday();
            filter = false;
            filterData = defaultFilter();
        }

        // The filter dialog announces its result to everybody; the section keeps it for the menu
        // and for the next dialog.
        onFilterChanged = new CustomerFilterChanged(argument -> {
            // A null broadcast means the filter was cleared; the fields fall back to the default
            // filter so the menu hides the clear item.
            filter = argument != null;
            filterData = argument != null ? argument : defaultFilter();
            // The broadcast can arrive while the section has no activity; then only the fields
            // change.
            if (getActivity() != null)
                getActivity().invalidateOptionsMenu();
        });
        // The receiver stays registered from onCreate until onDestroy, so a filter changed while
        // the section is stopped is still recorded.
        onFilterChanged.register(getContext());
    }

    @Override
    public void onDestroy() {
        onFilterChanged.unregister(getContext());
        super.onDestroy();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.shell_tourplan_section;
    }

    @Override
    protected void onConfigureView(View root, android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        super.onConfigureView(root, inflater, container, savedInstanceState);
        listPane = root.findViewById(R.id.shell_tourplan_list);
        mapPane = root.findViewById(R.id.shell_tourplan_map);

        // Children are added once; a recreated section gets them back from its fragment manager.
        if (getChildFragmentManager().findFragmentById(R.id.shell_tourplan_list) == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

            Fragment list = new ActivityListFragment();
            // The children get the current day and filter only here, at creation; after that they
            // follow the broadcasts.
            list.setArguments(new ActivityListFragment.Args(date, filter, filterData).asBundle());
            transaction.replace(R.id.shell_tourplan_list, list);

            // The map child is created only when maps are enabled at this moment; without it the
            // map pane stays empty and updatePanes hides it.
            if (isMapAvailable()) {
                Fragment map = new ActivityMapFragment();
                map.setArguments(new ActivityMapFragment.Args(date, filter, filterData, allCustomers).asBundle());
                transaction.replace(R.id.shell_tourplan_map, map);
            }
            transaction.commit();
        }
        // Runs on every view creation, so a recreated view gets the pane visibility that matches
        // the current state.
        updatePanes();
    }

    @Override
    public void onStart() {
        super.onStart();
        showDaySpinner();
    }

    @Override
    public void onStop() {
        // The spinner is removed before the section stops so that it does not stay in the
        // activity's action bar.
        hideDaySpinner();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(STATE_DATE, date.toLong());
        outState.putBoolean(STATE_FILTER, filter);
        outState.putSerializable(STATE_FILTER_DATA, filterData);
        outState.putBoolean(STATE_MAP_SHOWN, mapShown);
        outState.putBoolean(STATE_ALL_CUSTOMERS, allCustomers);
    }

    /**
     * The day shown in the list and on the map.
     */
    public SfaDate getDate() {
        return date;
    }

    /**
     * Shows the given day in the list and on the map.
     */
    public void setDate(SfaDate date) {
        // The field is set before the spinner moves, so when the spinner's listener fires it finds
        // the same day and does not reload a second time.
        this.date = date;
        if (daySpinner != null && daysAdapter != null) {
            int position = daysAdapter.getPosition(date);
            // A position outside the adapter's range leaves the spinner where it is, while the day
            // itself still changes and is reloaded.
            if (position >= 0 && position < daysAdapter.getCount() && daySpinner.getSelectedItemPosition() != position)
                daySpinner.setSelection(position);
        }
        refreshDay();
    }

    /**
     * Reloads the day's list and map, e.g. after the map settings changed.
     */
    public void refreshDay() {
        if (getContext() != null)
            new TourplanDateChanged(argument -> { }).change(getContext(), date);
    }

    private boolean isLargeLayout() {
        return SfaApp.getInstance().getResources().getBoolean(R.bool.large_layout);
    }

    private boolean isMapAvailable() {
        return Setting.isMapsEnabled();
    }

    private void updatePanes() {
        // Both panes are looked up in onConfigureView; before that there is nothing to update.
        if (listPane == null)
            return;
        boolean map = isMapAvailable();
        // Example: on a phone with maps enabled and mapShown true, the list is gone and the map is
        // visible; with maps disabled the list stays visible whatever mapShown holds.
        if (isLargeLayout()) {
            listPane.setVisibility(View.VISIBLE);
            mapPane.setVisibility(map ? View.VISIBLE : View.GONE);
        } else {
            boolean showMap = map && mapShown;
            listPane.setVisibility(showMap ? View.GONE : View.VISIBLE);
            mapPane.setVisibility(showMap ? View.VISIBLE : View.GONE);
        }
    }

    private ActionBar actionBar() {
        return getActivity() instanceof AppCompatActivity ? ((AppCompatActivity) getActivity()).getSupportActionBar() : null;
    }

    private void showDaySpinner() {
        ActionBar actionBar = actionBar();
        if (actionBar == null)
            return;

        // A new adapter and spinner are built on every start, from the action bar's themed context
        // so they match its style.
        daysAdapter = new DaysListAdapter(actionBar.getThemedContext());
        daySpinner = new Spinner(actionBar.getThemedContext());
        daySpinner.setAdapter(daysAdapter);
        // false selects without animation; if this initial selection reaches the listener, the
        // listener finds the day unchanged and does not reload.
        daySpinner.setSelection(daysAdapter.getPosition(date), false);
        daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's items are Calendars; converting one to SfaDate lets it be compared
                // with the shown day.
                SfaDate selected = new SfaDate((Calendar) daysAdapter.getItem(position));
                if (!selected.equals(date)) {
                    date = selected;
                    refreshDay();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        actionBar.setCustomView(daySpinner);
        actionBar.setDisplayShowCustomEnabled(true);
    }

    private void hideDaySpinner() {
        ActionBar actionBar = actionBar();
        // Only a custom view that is still this spinner is removed, so a custom view set by
        // another screen in the meantime is left alone.
        if (actionBar != null && daySpinner != null && actionBar.getCustomView() == daySpinner) {
            actionBar.setCustomView(null);
            actionBar.setDisplayShowCustomEnabled(false);
        }
        // Cleared in every case, so setDate stops moving a spinner that is no longer shown.
        daySpinner = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.shell_tourplan_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        boolean map = isMapAvailable();
        setVisible(menu, R.id.menu_item_clear_filter, filter);
        // The today item is hidden while today is the shown day.
        setVisible(menu, R.id.shell_menu_item_today, !SfaDate.getToday().equals(date));
        MenuItem mode = menu.findItem(R.id.shell_menu_item_map_mode);
        if (mode != null) {
            // The list-or-map switch exists only on phones, where one pane shows at a time; its
            // title names the pane that is not shown.
            mode.setVisible(map && !isLargeLayout());
            mode.setTitle(mapShown ? R.string.shell_tourplan_show_list : R.string.shell_tourplan_show_map);
        }
        MenuItem all = menu.findItem(R.id.shell_menu_item_all_customers);
        if (all != null) {
            all.setVisible(map);
            all.setChecked(allCustomers);
        }
        setVisible(menu, R.id.shell_menu_item_map_settings, map);
        setVisible(menu, R.id.shell_menu_item_tour_map, map);
    }

    private static void setVisible(Menu menu, int id, boolean visible) {
        MenuItem item = menu.findItem(id);
        if (item != null)
            item.setVisible(visible);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_item_clear_filter) {
            resetFilter();
            return true;
        } else if (id == R.id.shell_menu_item_today) {
            // Jumping to today hides the today item, hence the menu rebuild.
            setDate(SfaDate.getToday());
            getActivity().invalidateOptionsMenu();
            return true;
        } else if (id == R.id.shell_menu_item_map_mode) {
            // Only pane visibility changes; both children stay in place.
            mapShown = !mapShown;
            updatePanes();
            getActivity().invalidateOptionsMenu();
            return true;
        } else if (id == R.id.shell_menu_item_all_customers) {
            allCustomers = !allCustomers;
            // Unlike the filter, the map mode changes here first and is then broadcast, so the
            // section does not need to receive it back.
            new TourplanMapModeChanged().change(getContext(), allCustomers);
            getActivity().invalidateOptionsMenu();
            return true;
        } else if (id == R.id.shell_menu_item_map_settings) {
            ActivityMapSettingsDialog.newInstance(this).show(getParentFragmentManager(), "MapSettings");
            return true;
        } else if (id == R.id.shell_menu_item_tour_map) {
            Intent intent = new Intent(getActivity(), MapTourplanActivity.class);
            // The day is passed in its long form, the same form used in the saved state.
            intent.putExtra(MapTourplanActivity.DAY_INFO_DATE, date.toLong());
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private static CustomerFilter defaultFilter() {
        CustomerFilter result = new CustomerFilter();
        result.states = CustomerFilter.DEFAULT_STATES;
        return result;
    }

    @Override
    public DetailFragmentProvider getDetailProvider() {
        return null;
    }

    @Override
    public boolean isFilterActive() {
        return filter;
    }

    @Override
    public String getMenuId() {
        return Integer.toString(MENU_ID);
    }

    @Override
    public String getTitle() {
        return SfaApp.getContext().getString(R.string.shell_tourplan);
    }

    /**
     * Applies a customer filter (a CustomerFilter) to the list and the map; null clears it.
     */
    @Override
    public void filter(Object filter) {
        // Only broadcasts; the receiver set up in onCreate updates filter and filterData when the
        // broadcast arrives, not this call itself. A value that is not a CustomerFilter makes the
        // cast throw ClassCastException.
        new CustomerFilterChanged().change(getContext(), (CustomerFilter) filter);
    }

    @Override
    public void resetFilter() {
        // Sends null, which the receiver turns into the default filter and an inactive flag.
        new CustomerFilterChanged().change(getContext(), null);
    }

    @Override
    public void refreshItem(UUID itemID) {
    }

    @Override
    public void onFragmentSelected() {
    }

    @Override
    public void onTenantChanged() {
        // The shown day is reloaded for the new tenant.
        refreshDay();
    }

    /**
     * The customer filter of the list and the map; the default states while no filter is active.
     */
    @Override
    public Object getFilter() {
        return filterData;
    }
}
