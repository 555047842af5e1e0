/*
 * Runs a step-by-step chooser for adding an activity to a user day. The user first picks a kind of
 * activity, then a scenario, a non-business type or a trip template, and finally works in a detail
 * fragment that the Apply button commits. On phones each step replaces R.id.fragment_container and
 * goes on the back stack; on tablets the lists go in R.id.centre_panel and the detail goes in
 * R.id.right_panel. Apply looks at whichever detail fragment fills the detail container and then
 * sets a result Intent, saves an activity itself, or hands the work to that fragment. The customer
 * filter, the filter-active flag and the chosen scenario id are shared by the options menu, the
 * filter dialog callbacks and the customer list fragment.
 */
package cz.solmetro.sfa.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.DateUtils;
import cz.solmetro.amber.utils.TabletUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.TripTemplateProxy;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityType;
import cz.solmetro.sfa.entities.AddActivityType;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Scenario;
import cz.solmetro.sfa.entities.UserDayInfo;
import cz.solmetro.sfa.filters.CustomerFilter;
import cz.solmetro.sfa.filters.ScenarioFilter;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.ui.IMasterFragment;
import cz.solmetro.sfa.ui.customer.CustomerFilterDialogFragment;
import cz.solmetro.sfa.ui.customer.ICustomerFilterListener;
import cz.solmetro.sfa.ui.triptemplate.TripTemplateListFragment;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

/**
 * AddActivityTypeListFragment casts its host Context to OnAddActivitySelectedListener in onAttach,
 * so this activity must keep implementing that interface or the fragment throws on attach.
 */
public class AddActivityActivity extends FragmentActivityBase implements ICustomerFilterListener, SelectCustomerListFragment.ISelectCustomerListFragment, IMasterContainer, AddActivityTypeListFragment.OnAddActivitySelectedListener, ScenarioListFragment.OnScenarioSelectedListener, NonBusinessTypesListFragment.OnNonBusinessTypeSelectedListener {

    /**
     * The filter handed to the filter dialog and to the customer list. Its scenarioId is
     * overwritten with _scenarioId every time the filter is rebuilt or replaced, so the list stays
     * limited to the current scenario.
     */
    private CustomerFilter _filterData;
    /**
     * Id of the UserDayInfo the new activity belongs to. It stays null when the intent lacks the
     * extra, and it is forwarded to every detail fragment and loaded when an acquisition visit is
     * saved.
     */
    private UUID _dayInfoId;
    private Button apply;
    /**
     * True only while a filter chosen in the dialog is applied. It controls whether the
     * clear-filter menu item is visible.
     */
    private boolean _filter;
    private boolean _isTablet = false;
    /**
     * Scenario picked in the scenario step. It is reset to null whenever a new activity kind is
     * chosen, and it is the only selection saved across recreation.
     */
    private UUID _scenarioId;
    /**
     * Position in the day where new activities go, taken from the intent with a default of 0 and
     * forwarded to the detail fragments and the acquisition activity.
     */
    private int _position;

    /**
     * Intent extra keys read in onCreate. onNonBusinessTypeSelected writes the same two string
     * literals by hand into the fragment arguments, so changing a value here does not change that
     * bundle.
     */
    public static final String EXTRAS_USER_DAY_INFO_UID = "cz.solmetro.sfa.ui.activity.AddNonBusinessActivityFragment.DayInfoDate";
    public static final String EXTRAS_NEXT_POSITION     = "cz.solmetro.sfa.ui.activity.AddNonBusinessActivityFragment.Position";
    private static final String STATE_SCENARIO_ID = "cz.solmetro.sfa.ui.activity.AddActivityActivity.ScenarioId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The scenario is restored before the filter is built below, so after recreation the
        // rebuilt filter already refers to the selected scenario.
        if (savedInstanceState != null) {
            _scenarioId = (UUID) savedInstanceState.getSerializable(STATE_SCENARIO_ID);
        }

        if(getIntent().getSerializableExtra(EXTRAS_USER_DAY_INFO_UID)!=null)
        _dayInfoId = (UUID)getIntent().getSerializableExtra(EXTRAS_USER_DAY_INFO_UID);

        // A missing extra yields 0, which puts new activities at the start of the day.
        _position = getIntent().getIntExtra(EXTRAS_NEXT_POSITION,0);

        // Built before super.onCreate; on a fresh start _scenarioId is still null, so the initial
        // filter never carries a scenario until one is selected.
        _filterData = new CustomerFilter();
        _filterData.states = CustomerFilter.DEFAULT_STATES;
        _filterData.scenarioId = _scenarioId;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_activity_view);
        // Decided once per creation. Every fragment lookup and transaction below uses it to choose
        // between the single phone container and the tablet panels.
        _isTablet = TabletUtils.isTablet(this);

        Toolbar toolbar = (Toolbar) findViewById(cz.solmetro.amber.R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        // On tablets the layout is expected to provide the chooser itself, so it is only added
        // here for the single-container phone layout. On recreation the restored fragments are
        // kept, so no second chooser is added.
        if (!_isTablet && savedInstanceState == null) {
            AddActivityTypeListFragment f = new AddActivityTypeListFragment();
            f.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, f).commit();
        }

        apply = (Button) findViewById(R.id.apply);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity closes only when validation passes; on a bad time range a toast is
                // shown and the current step stays open.
                if (setResultOK()) {
                    finish();
                }
            }
        });

        // On phones Back pops steps off the back stack without any callback from this class, so
        // this listener keeps the menu, the Apply state and the title in step with the fragment
        // that is now visible.
        getSupportFragmentManager().addOnBackStackChangedListener(getOnBackStackChangeListener());
    }

    @Override
    public void onBackPressed() {
        // The result is only set here, before the default handling. While steps remain on the back
        // stack, super pops a fragment instead of finishing, so the canceled result reaches the
        // caller only when this press ends the activity.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fragments restored after recreation are already in place by now, so the button state and
        // title are worked out from them.
        refreshButton();
        refreshTitle();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the scenario id is kept. The filter and _filter are rebuilt from defaults in
        // onCreate, so a user filter is dropped on recreation.
        outState.putSerializable(STATE_SCENARIO_ID, _scenarioId);
    }

    private FragmentManager.OnBackStackChangedListener getOnBackStackChangeListener() {
        return new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                invalidateOptionsMenu();
                refreshButton();
                refreshTitle();
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.select_customer_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The filter action appears only while the customer list fills the detail container; the
        // clear action appears only while a dialog filter is active.
        menu.findItem(R.id.action_bar_filter).setVisible(getSelectCustomerListFragment() != null);
        menu.findItem(R.id.menu_item_clear_filter).setVisible(_filter);

	    return super.onPrepareOptionsMenu(menu);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_bar_filter) {
            showFilterDialog();
            return true;
        }

        if (item.getItemId() == R.id.menu_item_clear_filter) {
            removeFilteringFromList();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the detail fragment in a fixed order: non-business, customer list, acquisition, trip
     * template. It returns false only when a time range fails, and true when no detail fragment is
     * shown, although refreshButton keeps Apply disabled in that case. Only the customer-list
     * branch sets a result here.
     */
    private boolean setResultOK() {

        if (getAddNonBusinessActivityFragment() != null) {
            if (!getAddNonBusinessActivityFragment().isTimeValid()) {
                Toast.makeText(this, R.string.incorrect_time_range, Toast.LENGTH_SHORT).show();
                return false;
            }
            getAddNonBusinessActivityFragment().updateObject();
        } else if (getSelectCustomerListFragment() != null) {
            Intent selectedIds = new Intent();
            SelectCustomerListFragment selectCustomerList = (SelectCustomerListFragment) getSupportFragmentManager().findFragmentById(_isTablet ? R.id.right_panel : R.id.fragment_container);
            if (selectCustomerList != null) {
                // The selected items are sent as Serializable, so whatever getSelectedItems
                // returns must implement Serializable or the cast fails. The scenario id goes
                // along so the caller knows which scenario the customers were chosen under.
                selectedIds.putExtra("SelectedIds", (Serializable) selectCustomerList.getSelectedItems());
                selectedIds.putExtra("Scenario", _scenarioId);
            }
            setResult(RESULT_OK, selectedIds);
        } else if (getAddAcquisitionActivityFragment() != null) {
            AddAcquisitionActivityFragment frag = getAddAcquisitionActivityFragment();

            // Only an end strictly before the start is rejected; equal start and end pass and give
            // a zero duration.
            if (frag.getTimeEnd().before(frag.getTimeStart())) {
                Toast.makeText(this, R.string.incorrect_time_range, Toast.LENGTH_SHORT).show();
                return false;
            }

            // This branch loads the day and saves the activity itself, where the customer branch
            // only returns ids to the caller.
            ActivitySfa activity = new ActivitySfa(getDao(UserDayInfo.class).load(_dayInfoId), ActivityType.getAcquisitionVisitType(), null, _position, null);

            Integer plannedDuration = null;
            // The long from DateUtils.minutesBetween is narrowed to int. With either time missing,
            // the planned duration is left null.
            if (frag.getTimeStart() != null && frag.getTimeEnd() != null) {
                long duration = DateUtils.minutesBetween(frag.getTimeStart(), frag.getTimeEnd());
                plannedDuration = (int) duration;
            }
            activity.setPlannedDateTime(frag.getTimeStart());
            activity.setPlannedDuration(plannedDuration);
            activity.setRealizationBegin(frag.getTimeStart());
            activity.setRealizationEnd(frag.getTimeEnd());
            activity.setScenarioDefinitionId(_scenarioId);
            activity.save();

        } else if (getAddFromTripTemplateFragment() != null) {
            AddFromTripTemplateFragment frag = getAddFromTripTemplateFragment();
            frag.addSelectedCustomersFromTripTemplate();
        }
        return true;
    }

    /**
     * Any dialog already under the "dialog" tag is removed in the same transaction that shows the
     * new one, so only one filter dialog exists. Nothing is shown while finishing, because showing
     * commits a transaction.
     */
    private void showFilterDialog() {
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag("dialog");
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }

        if (!isFinishing()) {
            CustomerFilterDialogFragment.newInstance(_filterData).show(fragmentTransaction, "dialog");
        }
    }

    @Override
    public void filterList(CustomerFilter filter) {
        // The dialog's filter replaces the stored one whole, but its scenarioId is forced back to
        // the current scenario so the dialog cannot widen the list beyond it.
        _filterData = filter;
        _filterData.scenarioId = _scenarioId;
        _filter = true;
        setFilter();
        invalidateOptionsMenu();
    }

    @Override
    public void removeFilteringFromList() {
        // Builds the same default filter as onScenarioSelected, so clearing returns the list to
        // the state it had when the scenario was first chosen.
        _filterData = new CustomerFilter();
        _filterData.states = CustomerFilter.DEFAULT_STATES;
        _filterData.scenarioId = _scenarioId;
        _filter = false;
        setFilter();
        invalidateOptionsMenu();
    }

    private void setFilter() {
        // When the customer list is not showing, only the fields change and nothing is pushed to a
        // fragment.
        SelectCustomerListFragment slf = getSelectCustomerListFragment();
        if (slf != null) {
            slf.setFilter(_filterData);
        }
    }

    @Override
    public void filter(Object filter) {
        // Anything other than a CustomerFilter makes this cast throw ClassCastException.
        this.filterList((CustomerFilter) filter);
    }

    @Override
    public void resetFilter() {
        removeFilteringFromList();
    }

    /**
     * The selection and section callbacks below do nothing, and the object accessors return null.
     */
    @Override
    public void onItemSelected(int id) {
    }

    @Override
    public void refreshItem(UUID id) {

    }

    @Override
    public void onItemSelected(UUID id) {

    }

    @Override
    public int selectionType() {
        return 2;
    }

    @Override
    public Object getFragmentObject(Class<? extends Fragment> fragmentClass) {
        return null;
    }

    @Override
    public void setFragmentObject(Class<? extends Fragment> fragmentClass, Object object) {
    }

    @Override
    public IMasterFragment getLoadedSection() {
        return null;
    }

    @Override
    public void onAddActivitySelected(AddActivityType type) {
        // Picking a new kind discards any scenario chosen earlier, so a later Apply cannot carry a
        // scenario from another kind.
        _scenarioId = null;
        ListFragmentBase f = null;
        // The switch has no default branch; any other enum value leaves f null and the guard below
        // ignores the click.
        switch (type) {
            case BUSINESS:
                f = ScenarioListFragment.newInstance(AddActivityType.BUSINESS);
                break;
            case NON_BUSINESS:
                f = new NonBusinessTypesListFragment();
                break;
            case ACQUISITION:
                f = ScenarioListFragment.newInstance(AddActivityType.ACQUISITION);
                break;
            case TRIP_TEMPLATE:
                f = new TripTemplateListFragment();
                break;
        }

        if (f == null) {
            return;
        }

        // Shortcut for phones only. For example, with exactly one business scenario,
        // onScenarioSelected runs at once and no scenario list is pushed. Tablets always show the
        // list.
        if (!_isTablet && type.equals(AddActivityType.BUSINESS)) {
            List<Scenario> businessScenarios = SfaApp.getInstance().getDao(Scenario.class).getByFilter(ScenarioFilter.getFilterForBusinessActivity());
            if (businessScenarios.size() == 1) {
                onScenarioSelected(businessScenarios.get(0));
                return;
            }
        } else if (!_isTablet && type.equals(AddActivityType.ACQUISITION)) {
            List<Scenario> acquisitionsScenarios = SfaApp.getInstance().getDao(Scenario.class).getByFilter(ScenarioFilter.getFilterForAcquisitionActivity());
            if (acquisitionsScenarios.size() == 1) {
                onScenarioSelected(acquisitionsScenarios.get(0));
                return;
            }
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // On tablets the right panel is emptied in its own transaction, committed before the
        // centre one, so a detail left over from another kind disappears and Apply turns off.
        // Nothing goes on the back stack in this layout.
        if (_isTablet) {
            transaction.replace(R.id.centre_panel, f);
            final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.right_panel);
            if (fragment != null) {
                final FragmentTransaction transaction1 = getSupportFragmentManager().beginTransaction();
                transaction1.remove(fragment);
                transaction1.commit();
            }
        } else {
            transaction.replace(R.id.fragment_container, f);
            transaction.addToBackStack(null);
        }
        transaction.commit();

        // Running the transactions now lets the findFragmentById calls in refreshButton,
        // refreshTitle and the menu see the new fragment straight away instead of the old one.
        getSupportFragmentManager().executePendingTransactions();
        invalidateOptionsMenu();
        refreshButton();
        refreshTitle();
    }

    @Override
    public void onScenarioSelected(Scenario scenario) {
        _scenarioId = scenario.getId();

        // A new scenario starts from the default filter with no dialog filter active.
        _filterData = new CustomerFilter();
        _filterData.states = CustomerFilter.DEFAULT_STATES;
        _filterData.scenarioId = _scenarioId;
        _filter = false;
        invalidateOptionsMenu();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Fragment fragment;
        // The scenario's related activity type decides the detail step: acquisition visits get the
        // time-entry form, and every other type gets the customer list.
        if (CatalogContainer.ActivityTypes.ACQUISITION_VISIT.equals(scenario.getRelatedActivityTypeId())) {
            fragment = new AddAcquisitionActivityFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("cz.solmetro.sfa.ui.activity.AddAcquisitionActivityFragment.DayInfoDate", _dayInfoId);
            fragment.setArguments(bundle);
        } else {
            fragment = new SelectCustomerListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("SelectCustomerListFragment.scenarioUid", scenario != null ? scenario.getId().toString() : null);
            bundle.putString("SelectCustomerListFragment.dayInfoId", _dayInfoId != null ? _dayInfoId.toString() : null);
            fragment.setArguments(bundle);
        }

        if (_isTablet) {
            transaction.replace(R.id.right_panel, fragment);
        } else {
            transaction.replace(R.id.fragment_container, fragment);
            transaction.addToBackStack(null);
        }
        // This can run synchronously from onAddActivitySelected. commitAllowingStateLoss lets the
        // commit go through even after state has been saved, at the price that this step may be
        // lost if the activity is then recreated.
        transaction.commitAllowingStateLoss();

        getSupportFragmentManager().executePendingTransactions();
        invalidateOptionsMenu();
        refreshButton();
        refreshTitle();
    }

    @Override
    public void onNonBusinessTypeSelected(ActivityType type) {
        AddNonBusinessActivityFragment fragment = new AddNonBusinessActivityFragment();
        Bundle bundle = new Bundle();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        bundle.putInt("cz.solmetro.sfa.ui.activity.AddNonBusinessActivityFragment.Position", _position);
        bundle.putSerializable("cz.solmetro.sfa.ui.activity.AddNonBusinessActivityFragment.DayInfoDate", _dayInfoId);
        // Only the type's id goes into the bundle, not the ActivityType object.
        bundle.putSerializable("cz.solmetro.sfa.ui.activity.AddNonBusinessActivityFragment.ActivityType", type.getId());

        fragment.setArguments(bundle);

        if (_isTablet) {
            transaction.replace(R.id.right_panel, fragment);
        } else {
            transaction.replace(R.id.fragment_container, fragment);
            transaction.addToBackStack(null);
        }

        transaction.commit();

        getSupportFragmentManager().executePendingTransactions();
        invalidateOptionsMenu();
        refreshButton();
        refreshTitle();
    }

    public void onTripTemplateSelected(TripTemplateProxy triptemplate) {
        AddFromTripTemplateFragment fragment = new AddFromTripTemplateFragment();
        Bundle bundle = new Bundle();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        bundle.putInt("cz.solmetro.sfa.ui.activity.AddFromTripTemplateFragment.position", _position);
        bundle.putSerializable("cz.solmetro.sfa.ui.activity.AddFromTripTemplateFragment.dayInfo", _dayInfoId);

        fragment.setArguments(bundle);

        if (_isTablet) {
            transaction.replace(R.id.right_panel, fragment);
        } else {
            transaction.replace(R.id.fragment_container, fragment);
            transaction.addToBackStack(null);
        }

        transaction.commit();

        // The transaction is run first so the fragment is already added to its container when
        // setTripTemplate is called. The template is passed by this call, not through the
        // arguments bundle.
        getSupportFragmentManager().executePendingTransactions();
        fragment.setTripTemplate(triptemplate);

        invalidateOptionsMenu();
        refreshButton();
        refreshTitle();
    }

    private void refreshButton() {
        // Apply is enabled only while one of the four detail fragments fills the detail container;
        // list steps leave it disabled.
        apply.setEnabled(getSelectCustomerListFragment() != null || getAddNonBusinessActivityFragment() != null || getAddAcquisitionActivityFragment() != null || getAddFromTripTemplateFragment() != null);
    }

    private void refreshTitle() {
        // On tablets the title is left unchanged. On phones it follows whatever fragment fills the
        // single container, and the customer list and trip-template detail share one title.
        if (_isTablet) {
            return;
        }

        Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (f instanceof SelectCustomerListFragment) {
            setTitle(R.string.select_customer_activity_title);
        } else if (f instanceof AddNonBusinessActivityFragment) {
            setTitle(R.string.non_business_activity);
        } else if (f instanceof AddFromTripTemplateFragment) {
            setTitle(R.string.select_customer_activity_title);
        } else if (f instanceof AddAcquisitionActivityFragment) {
            setTitle(R.string.acquisition_visit);
        } else if (f instanceof ScenarioListFragment) {
            setTitle(R.string.scenarios);
        } else if (f instanceof NonBusinessTypesListFragment) {
            setTitle(R.string.activity_types);
        } else if (f instanceof TripTemplateListFragment) {
            setTitle(R.string.trip_templates);
        } else {
            setTitle(R.string.add_activity_title);
        }
    }

    private SelectCustomerListFragment getSelectCustomerListFragment() {
        // All four getters look in right_panel on tablets and fragment_container on phones, and
        // return null when that container is empty or holds another type.
        Fragment f = getSupportFragmentManager().findFragmentById(_isTablet ? R.id.right_panel : R.id.fragment_container);
        if (f != null && f instanceof SelectCustomerListFragment) {
            return (SelectCustomerListFragment) f;
        }
        return null;
    }

    private AddNonBusinessActivityFragment getAddNonBusinessActivityFragment() {
        Fragment f = getSupportFragmentManager().findFragmentById(_isTablet ? R.id.right_panel : R.id.fragment_container);
        if (f != null && f instanceof AddNonBusinessActivityFragment) {
            return (AddNonBusinessActivityFragment) f;
        }
        return null;
    }

    private AddAcquisitionActivityFragment getAddAcquisitionActivityFragment() {
        Fragment f = getSupportFragmentManager().findFragmentById(_isTablet ? R.id.right_panel : R.id.fragment_container);
        if (f != null && f instanceof AddAcquisitionActivityFragment) {
            return (AddAcquisitionActivityFragment) f;
        }
        return null;
    }

    private AddFromTripTemplateFragment getAddFromTripTemplateFragment() {
        Fragment f = getSupportFragmentManager().findFragmentById(_isTablet ? R.id.right_panel : R.id.fragment_container);
        if (f != null && f instanceof AddFromTripTemplateFragment) {
            return (AddFromTripTemplateFragment) f;
        }
        return null;
    }
}
