/*
 * Shows a filter panel for the journey log list and keeps a shared JourneyLogFilter in step with
 * it. Each spinner or date picker change writes one field of that filter in place and calls
 * onFilterChanged, which hands the same filter object to the activity when it is an
 * IMasterContainer. setFilter goes the other way: it stores the filter and updateControls pushes
 * its values into the controls. While that happens, preventFiltering is set so the listeners
 * ignore the programmatic changes. setFilter can arrive before or after onCreateView, so both
 * paths call updateControls, and it does nothing until the views exist.
 */
package cz.solmetro.sfa.ui.journeylog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.solmetro.amber.collection.ListOf;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaTime;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.filters.UserFilter;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.SfaDateTimePicker;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.SimpleObjectAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.AreasForCurrentUser;
import cz.solmetro.sfa.entities.JourneyType;
import cz.solmetro.sfa.entities.Vehicle;
import cz.solmetro.sfa.filters.JourneyLogFilter;
import cz.solmetro.sfa.filters.VehicleFilter;
import cz.solmetro.sfa.ui.IFilterFragment;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.utils.CommonListAdapterUtils;

import java.util.ArrayList;
import java.util.List;

public class JourneyLogFilterFragment extends FragmentBase implements IFilterFragment {

    private Spinner spType;
    private Spinner spUser;
    private SimpleObjectAdapter<JourneyType> typeAdapter;
    private SimpleEntityAdapter<User> userAdapter;
    private Spinner spOrgUnit;
    private SimpleEntityAdapter<OrgUnit> orgUnitAdapter;
    private SfaDateTimePicker dpFrom;
    private SfaDateTimePicker dpTo;
    private Button btnThisWeek;
    private Button btnThisMonth;
    private Button btnLastMonth;

    /**
     * Set only while updateControls moves filter values into the controls; every listener and
     * onFilterChanged return early while it is true, so restoring a filter neither rewrites it nor
     * triggers a new search.
     */
    private boolean preventFiltering = false;
    /**
     * Mutated in place by the listeners and passed as the same instance to the activity; it is
     * null until setFilter is called.
     */
    private JourneyLogFilter _filter;
    private Spinner spVehicle;
    private SimpleEntityAdapter<Vehicle> vehicleAdapter;


    @Override
    public void setFilter(Object filter) {

        // Any object that is not a JourneyLogFilter fails here with a ClassCastException.
        this._filter = (JourneyLogFilter)filter;

        updateControls();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must contain every id looked up below, because the listeners are attached
        // without null checks.
        View view = inflater.inflate(R.layout.journey_log_item_filter, container, false);

        spType = (Spinner) view.findViewById(R.id.spType);
        spUser = (Spinner) view.findViewById(R.id.spUser);
        spOrgUnit = (Spinner) view.findViewById(R.id.spOrgUnit);
        spVehicle = (Spinner) view.findViewById(R.id.spVehicle);
        dpFrom = (SfaDateTimePicker) view.findViewById(R.id.dpFrom);
        dpTo = (SfaDateTimePicker) view.findViewById(R.id.dpTo);
        btnThisWeek = view.findViewById(R.id.btnThisWeek);
        btnThisMonth = view.findViewById(R.id.btnThisMonth);
        btnLastMonth = view.findViewById(R.id.btnLastMonth);

        // Adapters are filled before listeners are attached, so setting an adapter cannot write
        // into the filter yet.
        loadVehicles();
        loadOrgUnits();
        loadTypes();
        loadUsers();

        spOrgUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (preventFiltering) {
                    return;
                }

                // If CommonListAdapterUtils.areSelectedTagsSame reports true for the new position,
                // the filter is left as it is and no search is requested.
                if (CommonListAdapterUtils.areSelectedTagsSame(spOrgUnit, position, true)) {
                    return;
                }

                // The leading null entry means "all", so choosing it clears orgUnitId instead of
                // storing an id.
                _filter.orgUnitId = spOrgUnit.getSelectedItem() == null ? null : ((OrgUnit) spOrgUnit.getSelectedItem()).getId();
                onFilterChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spUser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (preventFiltering) {
                    return;
                }

                if (CommonListAdapterUtils.areSelectedTagsSame(spUser, position, true)) {
                    return;
                }

                // The null "all" entry clears userId, just as for the org unit.
                _filter.userId = spUser.getSelectedItem() == null ? null : ((User) spUser.getSelectedItem()).getId();
                onFilterChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (preventFiltering) {
                    return;
                }

                if (CommonListAdapterUtils.areSelectedTagsSame(spType, position, true)) {
                    return;
                }

                // The enum value is stored directly, and the leading null entry sets journeyType
                // back to null.
                _filter.journeyType = (JourneyType)spType.getSelectedItem();
                onFilterChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spVehicle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (preventFiltering) {
                    return;
                }

                if (CommonListAdapterUtils.areSelectedTagsSame(spVehicle, position, true)) {
                    return;
                }

                // The null first entry clears vehicleId, and any other entry stores that vehicle's
                // id.
                _filter.vehicleId = (spVehicle.getSelectedItem() == null ? null : ((Vehicle) spVehicle.getSelectedItem()).getId());
                onFilterChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btnThisMonth.setOnClickListener(v -> {
            // The shortcut buttons only set the pickers and write no filter field directly.
            dpFrom.setSelectedDate(SfaDate.getFirstDayOfThisMonth());
            dpTo.setSelectedDate(SfaDate.getLastDayOfThisMonth());
        });

        btnLastMonth.setOnClickListener(v -> {
            // The range runs from the first day of last month to the day before this month
            // starts, so it always covers the whole of last month.
            dpFrom.setSelectedDate(SfaDate.getFirstDayOfThisMonth().addMonths(-1));
            dpTo.setSelectedDate(SfaDate.getFirstDayOfThisMonth().addDays(-1));
        });

        btnThisWeek.setOnClickListener(v -> {
            // The range runs from six days before this week's end up to that end.
            dpFrom.setSelectedDate(SfaDate.getEndOfWeekForDate(SfaDate.getToday()).addDays(-6));
            dpTo.setSelectedDate(SfaDate.getEndOfWeekForDate(SfaDate.getToday()));
        });

        dpFrom.setOnChangeListener(new SfaDateTimePicker.OnChangeListener() {
            @Override
            public void onDateChanged(View view, @Nullable SfaDate date) {
                if (preventFiltering) {
                    return;
                }

                // Only the date part is taken over. Clearing the picker sets startDatetime to
                // null, which removes the lower bound.
                _filter.startDatetime = date == null ? null : date.toDate();
                onFilterChanged();
            }

            @Override
            public void onTimeChanged(View view, @Nullable SfaTime time) {

            }
        });

        // Mirrors the start picker, but for the end of the range.
        dpTo.setOnChangeListener(new SfaDateTimePicker.OnChangeListener() {
            @Override
            public void onDateChanged(View view, @Nullable SfaDate date) {
                if (preventFiltering) {
                    return;
                }

                _filter.endDatetime = date == null ? null : date.toDate();
                onFilterChanged();
            }

            @Override
            public void onTimeChanged(View view, @Nullable SfaTime time) {

            }
        });

        // Covers a setFilter call made before the views existed, when updateControls would have
        // returned early.
        if (_filter != null) {
            updateControls();
        }

        return view;
    }


    /**
     * Lists the current user's active vehicles. A null is put at index 0 so that position 0 always
     * means "all vehicles".
     */
    private void loadVehicles() {
        VehicleFilter filter = new VehicleFilter();
        filter.state = EntityState.Active;
        filter.userId = User.getCurrentId();
        List<Vehicle> vehicles = SfaApp.getInstance().getDao(Vehicle.class).getByFilter(filter);

        // Inserting at index 0 needs the list returned by getByFilter to be modifiable.
        vehicles.add(0, null);

        vehicleAdapter = Utils.createSimpleEntityAdapter(getActivity(), vehicles, new DefaultNameFormatter(R.string.filter_all));
        vehicleAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        spVehicle.setAdapter(vehicleAdapter);
    }

    private void loadOrgUnits() {
        // Org units come from AreasForCurrentUser; as in the other loaders, position 0 is the null
        // "all" entry that updateControls falls back to.
        List<OrgUnit> orgUnits = new ListOf<>(new AreasForCurrentUser());
        orgUnits.add(0, null);
        orgUnitAdapter = Utils.createSimpleEntityAdapter(getActivity(), orgUnits, new DefaultNameFormatter(R.string.filter_all));
        spOrgUnit.setAdapter(orgUnitAdapter);
    }

    private void loadTypes() {
        List<JourneyType> types = new ArrayList<>();

        // Order matters: null is at position 0 for "all", followed by OFFICIAL and PRIVATE, and
        // updateControls finds these by position.
        types.add(null);
        types.add(JourneyType.OFFICIAL);
        types.add(JourneyType.PRIVATE);

        typeAdapter = Utils.createSimpleObjectAdapter(getActivity(), types, new DefaultContextNameFormatter(R.string.filter_all));
        spType.setAdapter(typeAdapter);
    }


    private void loadUsers() {
        // select only current user
        UserFilter userFilter = new UserFilter();
        userFilter.state = EntityState.Active;
        userFilter.id = User.getCurrentId();

        List<User> users = SfaApp.getInstance().getDao(User.class).getByFilter(userFilter);
        // Position 0 is the null "all" entry, and the current user, if the DAO finds them, follows
        // it.
        users.add(0, null);
        userAdapter = Utils.createSimpleEntityAdapter(getActivity(), users, new DefaultNameFormatter(R.string.filter_all));
        userAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        spUser.setAdapter(userAdapter);
    }


    private void updateControls() {
        // A null spUser means onCreateView has not run yet; onCreateView calls this again once the
        // views exist.
        if (_filter == null || spUser == null) {
            return;
        }

        // Raised before any selection changes so the listeners return early instead of writing the
        // values back into _filter.
        preventFiltering = true;

        if (_filter.orgUnitId != null) {
            // The entity is reloaded by id so the adapter can look up its position; a null id
            // selects position 0, the "all" entry.
            spOrgUnit.setSelection(orgUnitAdapter.getPosition(SfaApp.getInstance().getDao(OrgUnit.class).load(_filter.orgUnitId)));
        } else {
            spOrgUnit.setSelection(0);
        }

        if (_filter.userId != null) {
            spUser.setSelection(userAdapter.getPosition(SfaApp.getInstance().getDao(User.class).load(_filter.userId)));
        } else {
            spUser.setSelection(0);
        }

        if (_filter.journeyType != null) {
            // The enum value itself is in the adapter, so no DAO lookup is needed here.
            spType.setSelection(typeAdapter.getPosition(_filter.journeyType));
        } else {
            spType.setSelection(0);
        }

        if (_filter.vehicleId != null) {
            spVehicle.setSelection(vehicleAdapter.getPosition(SfaApp.getInstance().getDao(Vehicle.class).load(_filter.vehicleId)));
        } else {
            spVehicle.setSelection(0);
        }



        if (_filter.startDatetime != null) {
            // A stored Date is wrapped back into SfaDate, and null clears the picker.
            dpFrom.setSelectedDate(new SfaDate(_filter.startDatetime));
        } else {
            dpFrom.setSelectedDate(null);
        }

        if (_filter.endDatetime != null) {
            dpTo.setSelectedDate(new SfaDate(_filter.endDatetime));
        } else {
            dpTo.setSelectedDate(null);
        }

        // Cleared only after all six controls are set, so none of their listeners runs a search
        // halfway through.
        preventFiltering = false;

    }


    /**
     * Checks preventFiltering again as a second guard, then hands the same mutated filter object
     * to the hosting activity; hosts that are not an IMasterContainer are ignored.
     */
    protected void onFilterChanged() {
        if (!preventFiltering && getActivity() instanceof IMasterContainer) {
            ((IMasterContainer) getActivity()).filter(_filter);
        }
    }
}
