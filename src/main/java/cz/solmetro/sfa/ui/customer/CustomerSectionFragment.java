/*
 * Shows a filterable list of customers and drives the detail pane, the scenario menu and visit
 * planning for the selected one. Every reload goes through readData, which restarts loader 1 with
 * the current CustomerFilter; onLoadFinished then pushes the results into the adapter. A tap loads
 * the full Customer, stores its id and tells the hosting IMasterContainer and the detail provider.
 * The options menu gets one item per active business scenario; onPrepareOptionsMenu shows only
 * those the user may realize, and picking one creates and starts an activity, asking first if
 * today's plan conflicts. The planning item opens a date picker, and onDateSet saves a planned
 * visit for that date.
 */
package cz.solmetro.sfa.ui.customer;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.collection.ListOf;
import cz.solmetro.amber.collections.CollectionBase;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.iterable.Mapped;
import cz.solmetro.amber.ui.DatePickerFragment;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.amber.utils.PermissionUtils;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.config.SfaConfig;
import cz.solmetro.sfa.data.ActivitySfaListData;
import cz.solmetro.sfa.data.CustomerListItem;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.ActivityAction;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.ActivityType;
import cz.solmetro.sfa.entities.ActivityTypeCategory;
import cz.solmetro.sfa.entities.AreasForCurrentUser;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerState;
import cz.solmetro.sfa.entities.OwnedAreas;
import cz.solmetro.sfa.entities.Scenario;
import cz.solmetro.sfa.entities.ScenarioState;
import cz.solmetro.sfa.entities.UserDayInfo;
import cz.solmetro.sfa.filters.ActivitySfaFilter;
import cz.solmetro.sfa.filters.ActivityTypeFilter;
import cz.solmetro.sfa.filters.CustomerFilter;
import cz.solmetro.sfa.filters.ScenarioFilter;
import cz.solmetro.sfa.filters.UserDayInfoFilter;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.ui.IMasterFragment;
import cz.solmetro.sfa.ui.SectionListLoader;
import cz.solmetro.sfa.ui.activity.ActivityUtils;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class CustomerSectionFragment extends FragmentBase implements IMasterFragment, ICustomerFilterListener, ConfirmationDialogFragment.Listener, LoaderManager.LoaderCallbacks<EntityResult<CollectionBase<CustomerListItem>>>, ICustomerProvider, DatePickerDialog.OnDateSetListener {

    /**
     * Base for the ids of the scenario menu items. The scenario at list index i gets id
     * ACTION_SETTINGS + 2 + i, so the first is 61; onOptionsItemSelected reverses this mapping.
     */
    public static final int                             ACTION_SETTINGS = 59;
    public static final int                             MENU_ID         = 1;
    static private final String                         STATE_ACTIVATED_POSITION = "activated_position";
    private static final String                         FILTER_DATA              = "filter_data";
    private static final String                         FILTER                   = "filter";

    private CustomerFilter                              _filterData;
    /**
     * Set when a filter is applied and cleared when it is removed. It is saved into the instance
     * state under FILTER and restored in onCreateView.
     */
    private boolean                                     _filtering;

    private ListView                                    listview;
    private int                                         _activatedPosition = ListView.INVALID_POSITION;
    private UUID                                        _selectedCustomerId = null;
    private CustomerDetailFragmentProvider              _detailProvider = new CustomerDetailFragmentProvider();
    /**
     * Set when the planning date picker is opened. onDateSet acts only while it is set and clears
     * it at once, so other date callbacks plan nothing.
     */
    private boolean                                     _activityPlanningContext = false;

    /**
     * Remembers only the id, so getCustomer later reloads a fresh copy from the DAO. The detail
     * provider gets the object itself before the container is told which id is selected.
     */
    public void onCustomerListItemSelected(Customer customer){
        _selectedCustomerId = customer.getId();
        _detailProvider.setCustomer(customer);
        loadSelectedContent();
    }

    @Override
    public String getMenuId(){
        return Integer.toString(MENU_ID);
    }


    @Override
    public DetailFragmentProvider getDetailProvider(){
        return _detailProvider;
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView =  inflater.inflate(R.layout.customer_section_fragment, container, false);
        listview = ((ListView)rootView.findViewById(R.id.listview));

        listview.setFastScrollEnabled(true);

        CustomerListAdapter2 adapter = new CustomerListAdapter2(getActivity());

        listview.setAdapter(adapter);

        if(savedInstanceState != null && savedInstanceState.containsKey(FILTER_DATA)){
            _filterData = (CustomerFilter)savedInstanceState.getSerializable(FILTER_DATA);
        }

        if (savedInstanceState != null && savedInstanceState.containsKey(FILTER)) {
            _filtering = savedInstanceState.getBoolean(FILTER);
        } else {
            _filtering = false;
        }

        updateControls();

        ((ListView)rootView.findViewById(R.id.listview)).setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter holds only list rows, so the full Customer is loaded from the DAO by
                // the row's id before it is selected.
                Customer customer = getDao(Customer.class).load(((CustomerListAdapter2)listview.getAdapter()).getItem(position).getId());
                onCustomerListItemSelected(customer);
            }
        });

        loadSelectedContent();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restore the previously serialized activated item position.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState
                    .getInt(STATE_ACTIVATED_POSITION));
        }
        // Single-choice mode lets setActivatedPosition keep the selected row checked.
        setActivateOnItemClick(true);
    }

    public void setActivateOnItemClick(boolean activateOnItemClick) {
        listview.setChoiceMode(activateOnItemClick
                ? ListView.CHOICE_MODE_SINGLE
                : ListView.CHOICE_MODE_NONE);
    }

    /**
     * Passing INVALID_POSITION unchecks the row that was activated before; any other value checks
     * that row. The new value is stored either way.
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
        if (_activatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt(STATE_ACTIVATED_POSITION, _activatedPosition);
        }
        outState.putBoolean(FILTER, _filtering);

    }

    /**
     * Returns active scenarios whose related activity type is active and in the BUSINESS category.
     * Menu ids are derived from each scenario's index in this list, so callers rely on two calls
     * giving the same order.
     */
    private List<Scenario> getScenarios()
    {
        ActivityTypeFilter typeFilter = new ActivityTypeFilter();

        typeFilter.state = EntityState.Active;
        typeFilter.category = ActivityTypeCategory.BUSINESS;

        ScenarioFilter filter = new ScenarioFilter();

        filter.state = ScenarioState.ACTIVE;
        filter.relatedActivityTypes = typeFilter;

        return SfaApp.getInstance().getDao(Scenario.class).getByFilter(filter);
    }


    @Override
    public void filterList(CustomerFilter filterData)
    {
        _filterData = filterData;
        readData();
        _filtering = true;

        super.getActivity().invalidateOptionsMenu();
    }

    @Override
    public void removeFilteringFromList()
    {
        // Replaces the filter with a fresh reset one rather than null, so readData still has a
        // filter to pass to the loader.
        createFilter();
        readData();
        _filtering = false;

        super.getActivity().invalidateOptionsMenu();
    }

    private void loadSelectedContent()
    {
        if(_selectedCustomerId == null)
            ((IMasterContainer)super.getActivity()).onItemSelected(null);
        else
            ((IMasterContainer)super.getActivity()).onItemSelected(_selectedCustomerId);
    }

    @Override
    public String getTitle(){
        return SfaApp.getContext().getString(R.string.customers);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.customer_bar, menu);

        List<Scenario> scenarios = getScenarios();
        int ordinal = 1;
        for(Scenario scenario : scenarios)
        {
            // For the first scenario, ordinal 1 gives id 59 + 1 + 1 = 61 and order 60; the
            // post-increment then makes the second item id 62 with order 61. All of them stay in
            // the overflow menu.
            MenuItem item =  menu.add(Menu.NONE, ACTION_SETTINGS + 1 + ordinal, ACTION_SETTINGS + ordinal++ , scenario.getName());
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem clearFilterItem = menu.findItem(R.id.menu_item_clear_filter);

        clearFilterItem.setVisible(_filterData != null && !_filterData.isEmpty(false));

        // Looks up at most one active UserDayInfo for today. Its result, possibly null, feeds both
        // canRealize checks below.
        UserDayInfoFilter filter = new UserDayInfoFilter();
        filter.date = SfaDate.getToday();
        filter.state = EntityState.Active;
        filter.limitRows = 1L;

        EntityCollection<UserDayInfo> dayInfos = new EntityCollection<>(SfaApp.getInstance().getDao(UserDayInfo.class), filter);
        UserDayInfo dayInfo = dayInfos.singleOrNull();

        Customer customer = getCustomer();

        MenuItem menuItem = menu.findItem(R.id.menu_item_visit_activity_planning);
        menuItem.setEnabled(customer != null);

        List<Scenario> allScenarios = getScenarios(), validScenarios = new ArrayList<>();

        final boolean canRealizeVisitByContext = ActivityAction.canRealizeVisit(dayInfo);
        final boolean canRealizeVisits = ActivityAction.canRealizeVisitByVanSelling(dayInfo);

        // Limited realization counts only while the number of customers does not exceed the
        // configured limit.
        boolean limitedRealization = User.getCurrent().hasPermission(CatalogContainer.Permission.ACTIVITY_REALIZATION_LIMITED) &&
                !Customer.existMoreThan(SfaConfig.activityRealizationLimitedLimit);

        boolean fullRealization = User.getCurrent().hasPermission(CatalogContainer.Permission.ACTIVITY_REALIZATION);
        boolean limitedOrFullRealization = fullRealization || limitedRealization;

        if(limitedOrFullRealization)
        {
            // With no customer selected, only scenarios tied to the acquisition visit type are
            // offered.
            if(customer == null)
            {
                ActivityTypeFilter acqDefinitonFilter = new ActivityTypeFilter();

                acqDefinitonFilter.id = CatalogContainer.ActivityTypes.ACQUISITION_VISIT;
                acqDefinitonFilter.state = EntityState.Active;

                // Unless both day checks pass, the filter's workDayMustBeStarted is set to false.
                if(!(canRealizeVisitByContext && canRealizeVisits))
                {
                    acqDefinitonFilter.workDayMustBeStarted = false;
                }

                ScenarioFilter filter2 = new ScenarioFilter();
                filter2.state = ScenarioState.ACTIVE;
                filter2.relatedActivityTypes = acqDefinitonFilter;

                validScenarios.addAll(SfaApp.getInstance().getDao(Scenario.class).getByFilter(filter2));

            }
            else
            {
                // Collects each distinct activity type id whose scenario passes the check. A type
                // is valid when van selling allows visits and either the day context allows a
                // visit or that type does not need a started workday.
                List<UUID> validActTypes = new ArrayList<>();

                for(Scenario scenario : allScenarios)
                {
                    if(!validActTypes.contains(scenario.getRelatedActivityTypeId()))
                    {
                        boolean valid = (canRealizeVisitByContext || !scenario.getRelatedActivityType().getWorkdayMustBeStarted()) && canRealizeVisits;
                        if(valid)
                            validActTypes.add(scenario.getRelatedActivityTypeId());
                    }
                }

                // Adds the customer's own scenarios for each valid type. This is done only for the
                // current user's areas that the customer also belongs to.
                AreasForCurrentUser areas = new AreasForCurrentUser();
                for(OrgUnit area : areas)
                {
                    if(!customer.getAreaIds().contains(area.getId()))
                        continue;

                    for(UUID actTypeId: validActTypes)
                    {
                        validScenarios.addAll(customer.getScenarios(actTypeId, area.getId()));
                    }
                }
            }
        }

        // Walks the same list in the same order as onCreateOptionsMenu, so id 61, 62 and so on
        // line up with indexes 0, 1 and so on. findItem can return null if the list changed since
        // the menu was built, and such items are skipped.
        int ordinal = 1;
        for (Scenario scenario : allScenarios) {
            MenuItem item = menu.findItem(ACTION_SETTINGS + 1 + ordinal++);
            if (item != null)
                item.setVisible(validScenarios.contains(scenario));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Ids from 61 to 99 are treated as scenario items. Index = id - 61, so id 61 selects
        // scenarios.get(0).
        if(item.getItemId() > ACTION_SETTINGS + 1 && item.getItemId() < 100){
            List<Scenario> scenarios = getScenarios();
            final Scenario scenario = scenarios.get(item.getItemId()-1-ACTION_SETTINGS - 1);

            ActivitySfa matched = null;
            // Scans today's activities of the current user in their areas. A match is a BUSINESS
            // activity for the selected customer, taken only when the chosen scenario's type is
            // not the acquisition visit. The first match stops the scan.
            ActivitySfaFilter filter = ActivitySfaFilter.getForDay(SfaDate.getToday(), User.getCurrent().getId(), new AreasForCurrentUser());

            List<ActivitySfa> activities = SfaApp.getInstance().getDao(ActivitySfa.class).getByFilter(filter);

            for(ActivitySfa activity : activities)
            {
                ActivityTypeCategory category = activity.getType().getCategory();

                boolean isValid = category.equals(ActivityTypeCategory.BUSINESS);
                isValid = isValid && !scenario.getRelatedActivityType().equals(ActivityType.getAcquisitionVisitType());
                isValid = isValid && activity.getCustomer() != null && activity.getCustomer().equals(getCustomer());

                if(isValid){
                    matched = activity;
                    break;
                }
            }

            if(matched == null) {
                // Id 61 with one scenario gives 61 <= 60 + 1, so only ids within the current
                // scenario count start an activity.
                if (item.getItemId() <= ACTION_SETTINGS + 1 + scenarios.size())
                    createActivityAndStartRealization(scenario.getRelatedActivityType(), scenario);
            }
            else{
                // The menu item id is passed as the dialog's item value, so onPositiveClick can
                // recover the same scenario by the same id arithmetic.
                ConfirmationDialogFragment dialog = ConfirmationDialogFragment.newInstance(this,null, item.getItemId(), matched.getName(),
                        getString(R.string.conflict_activity_confirmation, matched.getName(),matched.getType().getName()),
                        getString(R.string.yes), getString(R.string.no));
                dialog.show(super.getFragmentManager(), "dialog");
            }

            return true;
        }

        else if (item.getItemId() == R.id.menu_item_show_overview) {

            // The overview replaces the master list and is put on the back stack, so Back returns
            // to the list. It receives the current filter.
            Fragment f = _detailProvider.getOverview().getFragment();
            ((CustomerOverviewFragment)f).setFilter(_filterData);

            FragmentManager fm = super.getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.master_container, f);
            ft.addToBackStack("customer_overview");
            ft.commit();

            return true;
        }
        else if (item.getItemId() == R.id.new_customer) {
            Intent intent = new Intent(getActivity(), CustomerEditActivity.class);
            // The list is rebuilt on any activity result, whatever the request code, so a newly
            // created customer appears.
            startActivityForResult(intent, 1188);

            return true;
        }
        else if (item.getItemId() == R.id.menu_item_clear_filter) {

            removeFilteringFromList();

            return true;
        } else if (item.getItemId() == R.id.menu_item_visit_activity_planning){

            try {

                Calendar c = Calendar.getInstance();
                FragmentManager fragmentManager = super.getFragmentManager();
                DatePickerFragment.newInstance(this, getString(R.string.activity_date), c).show(fragmentManager, "datePicker");

                // Set only after the picker is shown; if show throws, the flag stays unset and
                // onDateSet does nothing.
                _activityPlanningContext = true;
            }
            catch (Exception e){
                LogMessage.logError("An error occurred while planning activity " + e.getMessage());
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){

        // A new adapter drops the old rows before readData reloads them.
        CustomerListAdapter2 adapter = new CustomerListAdapter2(super.getActivity());
        listview.setAdapter(adapter);

        readData();
    }

    @Override
    public void onPositiveClick(ConfirmationDialogFragment dialog, UUID itemId,  Integer item) {

        List<Scenario> scenarios = getScenarios();
        // Uses the same id-to-index mapping as onOptionsItemSelected, with item being the menu id
        // passed to the dialog.
        final Scenario scenario = scenarios.get(item-1-ACTION_SETTINGS - 1);

        if(item!=null){
            if(item.intValue()<=ACTION_SETTINGS + 1 + scenarios.size())
                createActivityAndStartRealization(scenario.getRelatedActivityType(), scenario);
        }
    }

    private void createActivityAndStartRealization(ActivityType actDef, Scenario scenario)
    {
        UserDayInfoProxy dayInfoProxy = UserDayInfoProxy.getOrCreate(SfaDate.getToday());
        dayInfoProxy.save();

        ITenant tenant = DbAdapter.getInstance().getCurrent();
        UserDayInfo dayInfo = dayInfoProxy.getDayInfo(tenant);

        // The new activity goes after the highest existing position. With positions 0, 2 and 1 it
        // gets 3; with no activities it gets 0.
        int activityOrdinal = 0;
        for (ActivitySfaListData activity : ActivityUtils.getDayActivities(false, null, dayInfoProxy)) {
            if (activity.position >= activityOrdinal) {
                activityOrdinal = activity.position + 1;
            }
        }

        // Acquisition visits get no customer; every other type is bound to the selected customer.
        ActivitySfa activity = new ActivitySfa(dayInfo, actDef, actDef.equals(ActivityType.getAcquisitionVisitType()) ? null : getCustomer(), activityOrdinal, scenario);

        // If no area can be resolved, the activity is never saved. The warning names the selected
        // customer, if any.
        if(activity.getAreaId() == null)
        {
            AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
            adb.setIcon(android.R.drawable.ic_dialog_alert);
            adb.setTitle(R.string.warning);
            Customer customer = getCustomer();
            adb.setMessage(getActivity().getString(R.string.cannot_resolve_activit_area_for_customer, customer != null ? customer.getName() : ""));
            adb.setNeutralButton(R.string.confirm, null);
            adb.show();

            return;
        }

        if(scenario != null)
            activity.setScenarioDefinition(scenario);

        if(ActivitySfa.hasConflictingActivity(activity, dayInfoProxy, super.getActivity()))
        {
            return;
        }

        // When location permission is missing, the request is made and this call ends. The
        // activity is not created; the user has to pick the scenario again.
        if(!PermissionUtils.checkLocatonPermission(getActivity()))
        {
            String[] permission = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};

            getActivity().requestPermissions(permission, PermissionUtils.PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);

            return;
        }

        boolean fullRealization = User.getCurrent().hasPermission(CatalogContainer.Permission.ACTIVITY_REALIZATION, activity.getAreaId(), activity.getTenant());

        // With only the limited permission, realization is refused by a toast naming the limit
        // when more customers than the configured limit exist.
        if(!fullRealization){
            boolean limitedRealization = User.getCurrent().hasPermission(CatalogContainer.Permission.ACTIVITY_REALIZATION_LIMITED, activity.getAreaId(), activity.getTenant()) &&
                                         Customer.existMoreThan(SfaConfig.activityRealizationLimitedLimit);

            if(limitedRealization){

                ScreenUtils.showToast(getContext(), getString(R.string.permissions_activity_realization_error_message, String.valueOf(SfaConfig.activityRealizationLimitedLimit)));
                return;
            }
        }

        SfaApp.getInstance().getDao(ActivitySfa.class).save(activity);

        // The activity is saved before realization starts, so startRealization works on a stored
        // activity.
        if(activity.getState() == ActivityState.PLANNED)
            activity.startRealization(dayInfoProxy);

        Intent intent = ActivityUtils.createActivityRealizationIntent(super.getActivity(), activity);
        super.getActivity().startActivity(intent);
    }

    @Override
    public void onNegativeClick(ConfirmationDialogFragment dialog, UUID identifier, Integer item) {

    }

    @Override
    public CustomerFilter getFilter() {
        // Creates the filter lazily, so getFilter never returns null to readData or
        // isFilterActive.
        if (_filterData == null)
            createFilter();

        return _filterData;
    }

    private void readData() {

        // initLoader would reuse an existing loader with id 1 and ignore the new arguments.
        // Destroying it first makes each call run a fresh load with the current filter.
        getLoaderManager().destroyLoader(1);
        Bundle b = new Bundle();
        b.putSerializable(FILTER_DATA, getFilter());
        getLoaderManager().initLoader(1, b, this);

    }

    @Override
    public Loader<EntityResult<CollectionBase<CustomerListItem>>> onCreateLoader(int id, Bundle args) {
        CustomerFilter filter = (CustomerFilter)args.getSerializable(FILTER_DATA);
        // The filter arrives through the loader arguments as a serialized value. It becomes the
        // select clauses of a SectionListLoader that turns cursor rows into CustomerListItem
        // objects.
        return new SectionListLoader<CustomerListItem>(getActivity(), new CustomerListItem.ClauseProvider().getSelectClauses(filter), null, new CustomerListItem.CursorConvertor());
    }

    @Override
    public void onLoadFinished(Loader<EntityResult<CollectionBase<CustomerListItem>>> loader, EntityResult<CollectionBase<CustomerListItem>> data){
        ((CustomerListAdapter2)listview.getAdapter()).setItems(data.getEntity());
    }

    @Override
    public void onLoaderReset(Loader<EntityResult<CollectionBase<CustomerListItem>>> loader){

    }

    @Override
    public Customer getCustomer(){
        // Reloads from the DAO on each call instead of caching, so the result reflects the latest
        // saved state of the selected customer.
        return getDao(Customer.class).load(_selectedCustomerId);
    }


    @Override
    public void onDateSet(DatePicker view, int year, int month, int day){

        try{
            // Plans a visit, without starting it, for the picked date for the selected customer.
            if(_activityPlanningContext){
                _activityPlanningContext = false;

                Customer customer = getCustomer();

                // Finds active scenarios that cover this customer, can be realized on mobile,
                // belong to the user's owned areas and have an active non-acquisition business
                // type.
                ScenarioFilter filter = new ScenarioFilter();

                filter.state = ScenarioState.ACTIVE;
                filter.customerIdInScope = customer.getId();
                filter.enableRealizationOnMobileClient = true;
                filter.assignedToAreasId = new ListOf<>(new Mapped<>(SfaEntity::getId,new OwnedAreas()));
                filter.relatedActivityTypes = new ActivityTypeFilter();
                filter.relatedActivityTypes.category = ActivityTypeCategory.BUSINESS;
                filter.relatedActivityTypes.state = EntityState.Active;
                filter.relatedActivityTypes.skipAcquisition = true;

                List<Scenario> scenarios = getDao(Scenario.class).getByFilter(filter);

                // A scenario is used only when exactly one matches. With none or several, the
                // plain visit type is used and there is no scenario.
                Scenario scenario = scenarios.size() == 1 ? scenarios.get(0) : null;

                ActivityType visitType = scenario == null ? ActivityType.getVisitType() : scenario.getRelatedActivityType();
                ActivityType acqVisitType = ActivityType.getAcquisitionVisitType();
                // An UNDECIDED customer always gets an acquisition visit, even if a scenario was
                // found.
                ActivityType type = customer.getState() == CustomerState.UNDECIDED ? acqVisitType : visitType;

                ITenant tenant = DbAdapter.getInstance().getCurrent();

                SfaDate date = new SfaDate(year, month, day);

                UserDayInfoProxy dayInfoProxy = UserDayInfoProxy.getOrCreate(date);
                UserDayInfo dayInfo = dayInfoProxy.getDayInfo(tenant);

                // Same placement rule as in createActivityAndStartRealization, using the
                // activities of the picked date.
                int activityOrdinal = 0;
                for (ActivitySfaListData activity : ActivityUtils.getDayActivities(false, null, dayInfoProxy)) {
                    if (activity.position >= activityOrdinal) {
                        activityOrdinal = activity.position + 1;
                    }
                }

                ActivitySfa act = new ActivitySfa(dayInfo, type, customer, activityOrdinal, scenario);

                if(act.getAreaId() == null)
                {
                    AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
                    adb.setIcon(android.R.drawable.ic_dialog_alert);
                    adb.setTitle(R.string.warning);
                    adb.setMessage(getActivity().getString(R.string.cannot_resolve_activit_area_for_customer, customer.getName()));
                    adb.setNeutralButton(R.string.confirm, null);
                    adb.show();
                }
                else
                {
                    if(scenario != null)
                        act.setScenarioDefinition(scenario);

                    SfaApp.getInstance().getDao(ActivitySfa.class).save(act);
                    ScreenUtils.showToast(getActivity(), getActivity().getString(R.string.activity_has_been_planned), Toast.LENGTH_LONG);
                }
            }
        }
        catch (Exception e){
            LogMessage.logError("An error occurred while planning activity " + e.getMessage());
        }

        // Runs whether or not a visit was planned. An activity list in the detail pane has its
        // onResume called directly so it can show the new activity.
        if(getFragmentManager().findFragmentById(R.id.detail_container) instanceof CustomerActivityListFragment){
            ((CustomerActivityListFragment)getFragmentManager().findFragmentById(R.id.detail_container)).onResume();
        }
    }


    @Override
    public void refreshItem(UUID itemId) {

    }

    @Override
    public void onFragmentSelected() {

    }

    @Override
    public void filter(Object filterData) {
        // Passes -1 to setItemChecked before applying the filter.
        listview.setItemChecked(-1, true);
        filterList((CustomerFilter)filterData);
    }

    @Override
    public void resetFilter() {
        listview.setItemChecked(-1, true);
        removeFilteringFromList();
    }

    @Override
    public boolean isFilterActive() {
        // Uses getFilter, so this also creates the filter if there is none yet.
        return !getFilter().isEmpty(false);
    }

    @Override
    public void onResume(){

        super.onResume();

        // Reloads the list on every resume, so changes made on other screens show up.
        updateControls();
    }

    private void updateControls()
    {
        readData();
    }

    @Override
    public void onTenantChanged(){

        // Reloads for the new tenant and tells the container that nothing is selected.
        readData();

        listview.setItemChecked(-1, true);
        ((IMasterContainer)super.getActivity()).onItemSelected(null);
    }

    private void createFilter(){

        _filterData = new CustomerFilter();
        // reset(false) runs before the filter is used, so a new filter starts from the reset
        // state; isEmpty(false) is then used to test for an active filter.
        _filterData.reset(false);
    }
}
