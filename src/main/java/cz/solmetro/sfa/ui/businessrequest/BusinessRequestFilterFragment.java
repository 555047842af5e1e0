/*
 * Shows an inline filter form for a business request list, fills its spinners, tree spinners, date
 * pickers, text fields and radio group from fixed lists and DAO queries, and keeps them in step
 * with one shared BusinessRequestListFilter. Each control's listener writes its own field into
 * that filter and calls onFilterChanged, which hands the whole object to the hosting activity when
 * it implements IMasterContainer. The other direction runs through setFilter and updateControls,
 * which push the filter's values into the controls while the preventFiltering flag silences the
 * listeners. onCreateView must load every adapter before updateControls runs, because positions
 * are looked up through those adapters, and updateFilter rebuilds the filter from every control in
 * a single pass.
 */
package cz.solmetro.sfa.ui.businessrequest;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.Chair;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaTime;
import cz.solmetro.amber.filters.ChairFilter;
import cz.solmetro.amber.filters.OrgUnitFilter;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.SfaDateTimePicker;
import cz.solmetro.amber.ui.SfaRadioButtonGroup;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.treeview.TreeViewSpinner;
import cz.solmetro.amber.utils.EqualUtils;
import cz.solmetro.amber.utils.SimpleObjectAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.BusinessRequestCategory;
import cz.solmetro.sfa.entities.BusinessRequestResolutionInfo;
import cz.solmetro.sfa.entities.BusinessRequestState;
import cz.solmetro.sfa.filters.BusinessRequestCategoryFilter;
import cz.solmetro.sfa.filters.BusinessRequestListFilter;
import cz.solmetro.sfa.filters.BusinessRequestResolutionInfoFilter;
import cz.solmetro.sfa.filters.BusinessRequestSortingMode;
import cz.solmetro.sfa.ui.IFilterFragment;
import cz.solmetro.sfa.ui.IMasterContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Acts as the filter side of a master list through IFilterFragment, and as the TreeViewSpinner
 * listener for both the category tree and the org unit tree.
 */
public class BusinessRequestFilterFragment extends FragmentBase implements IFilterFragment, TreeViewSpinner.TreeViewSpinnerListener {

    /**
     * The instance passed to setFilter is changed in place by every listener and sent back
     * unchanged by reference, so the host and this fragment share one object. It stays null until
     * setFilter is called.
     */
    private BusinessRequestListFilter _filter;
    /**
     * The adapters are kept after loading so that updateControls can turn a filter value back into
     * a spinner position.
     */
    private SimpleObjectAdapter<BusinessRequestState> _requestStateAdapter;
    private SimpleObjectAdapter<Chair> _chairAdapter;
    private SimpleObjectAdapter<BusinessRequestSortingMode> _sortingModeAdapter;
    private SimpleObjectAdapter<SortingDirection> _sortingDirectionAdapter;
    private SimpleObjectAdapter<BusinessRequestResolutionInfo> _resolutionInfoAdapter;

    public BusinessRequestFilterFragment() {
        // Retaining the instance keeps _filter across configuration changes, and onCreateView then
        // restores the recreated controls from it.
        setRetainInstance(true);
    }

    public static BusinessRequestFilterFragment newInstance(Fragment targetFragment) {
        BusinessRequestFilterFragment result = new BusinessRequestFilterFragment();
        // The request code 0 is not read anywhere in this fragment.
        result.setTargetFragment(targetFragment, 0);
        return result;
    }

    /**
     * Returns the live shared object, not a copy, so changes the caller makes appear in this
     * fragment too.
     */
    public BusinessRequestListFilter getFilter() {
        return _filter;
    }

    private Spinner spState;
    private TreeViewSpinner spTaskCategory;
    private EditText lblDataText;
    private SfaDateTimePicker dpFrom;
    private SfaDateTimePicker dpTo;
    private SfaDateTimePicker dpCreatedFrom;
    private SfaDateTimePicker dpCreatedTo;
    private SfaDateTimePicker dpDeadlineFrom;
    private SfaDateTimePicker dpDeadlineTo;
    private TreeViewSpinner spOrgUnit;
    private Spinner spChair;
    private EditText lblDataCustomer;
    private EditText lblDataAddress;
    private Spinner spSortingMode;
    private Spinner spSortingDirection;
    private Spinner spResolutionInfo;
    private SfaRadioButtonGroup rgIsAfterDeadline;
    /**
     * Set only for the length of updateControls, so that the controls' own change callbacks do not
     * write back into _filter or start a filter run while values are being applied.
     */
    private boolean preventFiltering;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.business_request_filter_inline_fragment, container, false);
        spState = (Spinner) v.findViewById(R.id.spState);
        spTaskCategory = (TreeViewSpinner) v.findViewById(R.id.spTaskCategory);
        lblDataText = (EditText) v.findViewById(R.id.lblDataText);
        dpFrom = v.findViewById(R.id.dpFrom);
        dpTo = v.findViewById(R.id.dpTo);
        dpCreatedFrom = v.findViewById(R.id.dpCreatedFrom);
        dpCreatedTo = v.findViewById(R.id.dpCreatedTo);
        dpDeadlineFrom = v.findViewById(R.id.dpDeadlineFrom);
        dpDeadlineTo = v.findViewById(R.id.dpDeadlineTo);
        spOrgUnit = v.findViewById(R.id.filter_input_org_unit);
        spChair = (Spinner) v.findViewById(R.id.filter_input_chair);
        lblDataCustomer = (EditText) v.findViewById(R.id.filter_input_customer);
        lblDataAddress = (EditText) v.findViewById(R.id.filter_input_address);
        spSortingMode = (Spinner) v.findViewById(R.id.spSortingMode);
        spSortingDirection = (Spinner) v.findViewById(R.id.spSortingDirection);
        rgIsAfterDeadline = (SfaRadioButtonGroup) v.findViewById(R.id.rgIsAfterDeadline);
        spResolutionInfo = (Spinner) v.findViewById(R.id.spResolutionInfo);

        // The loaders run before any listener is attached and before updateControls, because
        // updateControls needs the adapters and the tree items they create.
        loadTaskCategories();
        loadTaskStates();
        loadChairs();
        loadOrgUnits();
        loadAfterDeadlineList();
        loadSortingModes();
        loadSortingDirections();
        loadResolutionInfos();

        spState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Skipping here keeps programmatic changes made by updateControls from counting as
                // user edits.
                if (preventFiltering) {
                    return;
                }
                BusinessRequestState value = null;
                // Position 0 holds a null entry meaning any state, so selecting it sets the
                // filter's state to null.
                if (spState.getSelectedItem() != null) {
                    value = (BusinessRequestState) spState.getSelectedItem();
                }
                // Spinners report a selection even when the value has not changed, for example
                // their first layout reporting position 0 while the filter's state is already
                // null. This check keeps such events from filtering the list again.
                if (EqualUtils.areEqual(_filter.state, value)) {
                    return;
                }
                _filter.state = value;
                onFilterChanged();
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {
                // intentionally blank
            }
        });

        dpFrom.setOnChangeListener(new SfaDateTimePicker.OnChangeListener() {
            @Override public void onDateChanged(View view, SfaDate date) {
                if (preventFiltering) {
                    return;
                }
                // The date pickers have no equality check, so every date callback, including one
                // that sets the same date, starts a new filter run.
                _filter.from = date;
                onFilterChanged();
            }
            @Override public void onTimeChanged(View view, SfaTime time) {
                // intentionally blank
            }
        });

        dpTo.setOnChangeListener(new SfaDateTimePicker.OnChangeListener() {
            @Override public void onDateChanged(View view, SfaDate date) {
                if (preventFiltering) {
                    return;
                }
                _filter.to = date;
                onFilterChanged();
            }
            @Override public void onTimeChanged(View view, SfaTime time) {
                // intentionally blank
            }
        });

        dpCreatedFrom.setOnChangeListener(new SfaDateTimePicker.OnChangeListener() {
            @Override public void onDateChanged(View view, SfaDate date) {
                if (preventFiltering) {
                    return;
                }
                // Created dates are stored as the converted toDate() value, while from, to and
                // deadline keep SfaDate. updateControls wraps them back with new SfaDate, so both
                // directions have to change together.
                _filter.createdFrom = date == null ? null : date.toDate();
                onFilterChanged();
            }
            @Override public void onTimeChanged(View view, SfaTime time) {
                // intentionally blank
            }
        });

        dpCreatedTo.setOnChangeListener(new SfaDateTimePicker.OnChangeListener() {
            @Override public void onDateChanged(View view, SfaDate date) {
                if (preventFiltering) {
                    return;
                }
                _filter.createdTo = date == null ? null : date.toDate();
                onFilterChanged();
            }
            @Override public void onTimeChanged(View view, SfaTime time) {
                // intentionally blank
            }
        });

        dpDeadlineFrom.setOnChangeListener(new SfaDateTimePicker.OnChangeListener() {
            @Override public void onDateChanged(View view, SfaDate date) {
                if (preventFiltering) {
                    return;
                }
                _filter.deadlineFrom = date;
                onFilterChanged();
            }
            @Override public void onTimeChanged(View view, SfaTime time) {
                // intentionally blank
            }
        });

        dpDeadlineTo.setOnChangeListener(new SfaDateTimePicker.OnChangeListener() {
            @Override public void onDateChanged(View view, SfaDate date) {
                if (preventFiltering) {
                    return;
                }
                _filter.deadlineTo = date;
                onFilterChanged();
            }
            @Override public void onTimeChanged(View view, SfaTime time) {
                // intentionally blank
            }
        });

        spChair.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (preventFiltering) {
                    return;
                }

                // Only the chair's id goes into the filter. updateControls must therefore load the
                // Chair entity again to find its spinner position.
                UUID value = null;
                if (spChair.getSelectedItem() != null) {
                    value = ((Chair) spChair.getSelectedItem()).getId();
                }
                if (EqualUtils.areEqual(_filter.chairId, value)) {
                    return;
                }
                _filter.chairId = value;
                onFilterChanged();
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {
                // intentionally blank
            }
        });

        lblDataText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // intentionally blank
            }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // intentionally blank
            }
            @Override public void afterTextChanged(Editable s) {
                if (preventFiltering){
                    return;
                }
                String text = lblDataText.getText().toString();
                // An empty field is stored as null rather than "", so clearing the box removes the
                // text criterion. Each keystroke triggers a filter run, because afterTextChanged
                // fires on every edit.
                _filter.textLike = text.isEmpty() ? null : text;
                onFilterChanged();
            }
        });

        lblDataCustomer.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // intentionally blank
            }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // intentionally blank
            }
            @Override public void afterTextChanged(Editable s) {
                if (preventFiltering){
                    return;
                }
                String text = lblDataCustomer.getText().toString();
                // Same empty-to-null rule as the free-text field, applied to the customer
                // criterion.
                _filter.customerLike = text.isEmpty() ? null : text;
                onFilterChanged();
            }
        });

        lblDataAddress.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // intentionally blank
            }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // intentionally blank
            }
            @Override public void afterTextChanged(Editable s) {
                if (preventFiltering){
                    return;
                }
                String text = lblDataAddress.getText().toString();
                // Same empty-to-null rule, applied to the address criterion.
                _filter.addressLike = text.isEmpty() ? null : text;
                onFilterChanged();
            }
        });

        spSortingMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (preventFiltering) {
                    return;
                }
                BusinessRequestSortingMode value = null;
                if (spSortingMode.getSelectedItem() != null) {
                    // The sorting mode list has no null entry, so any non-empty selection is a
                    // real mode.
                    value = (BusinessRequestSortingMode) spSortingMode.getSelectedItem();
                }
                if (EqualUtils.areEqual(_filter.sortingMode, value)) {
                    return;
                }
                _filter.sortingMode = value;
                onFilterChanged();
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {
                // intentionally blank
            }
        });

        spSortingDirection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (preventFiltering) {
                    return;
                }
                SortingDirection value = null;
                if (spSortingDirection.getSelectedItem() != null) {
                    value = (SortingDirection) spSortingDirection.getSelectedItem();
                }
                // The equality check stops spinner re-reports of the current direction from
                // filtering again.
                if (EqualUtils.areEqual(_filter.sortingDirection, value)) {
                    return;
                }
                _filter.sortingDirection = value;
                onFilterChanged();
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {
                // intentionally blank
            }
        });

        spResolutionInfo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (preventFiltering) {
                    return;
                }
                BusinessRequestResolutionInfo value = null;
                if (spResolutionInfo.getSelectedItem() != null) {
                    // Position 0 is the null "all" entry added in loadResolutionInfos, which maps
                    // to a null resolutionInfo.
                    value = (BusinessRequestResolutionInfo) spResolutionInfo.getSelectedItem();
                }
                if (EqualUtils.areEqual(_filter.resolutionInfo, value)) {
                    return;
                }
                _filter.resolutionInfo = value;
                onFilterChanged();
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {
                // intentionally blank
            }
        });

        rgIsAfterDeadline.setSfaRadioButtonGroupListener(new SfaRadioButtonGroup.SfaRadioButtonGroupListener() {
            @Override public void onValueSelected(SfaRadioButtonGroup radioButtonGroup, SfaRadioButtonGroup.SfaRadioButton selectedButton, Object value) {
                // The value is true, null or false, as set up in loadAfterDeadlineList. This
                // listener does not check preventFiltering, so during updateControls it still
                // writes the value being applied. onFilterChanged then declines to push it.
                _filter.isAfterDeadline = (Boolean) value;
                onFilterChanged();
            }
        });

        // On first creation _filter is null and setFilter applies it later. For a retained
        // fragment whose view is being recreated, the existing filter is shown right away.
        if (_filter != null) {
            updateControls();
        }

        return v;
    }

    private void updateControls() {
        // A null view field means onCreateView has not run yet, for example when setFilter is
        // called first. The filter is kept and applied once the view exists.
        if (lblDataCustomer == null) {
            return;
        }

        preventFiltering = true;

        if (_filter.state != null) {
            // getPosition finds the value's index in the adapter. A null state instead selects
            // position 0, the "all" entry.
            spState.setSelection(_requestStateAdapter.getPosition(_filter.state));
        }
        else {
            spState.setSelection(0);
        }

        // The tree spinner takes a list of selections, so the single category is wrapped in a
        // one-element list. Passing null clears the selection.
        List<BusinessRequestCategory> btcs = new ArrayList<>();
        if (_filter.taskCategory != null) {
            btcs.add(_filter.taskCategory);
            spTaskCategory.setSelected(btcs);
        }
        else {
            spTaskCategory.setSelected(null);
        }

        dpFrom.setSelectedDate(_filter.from);
        dpTo.setSelectedDate(_filter.to);
        // Converts the stored Date back into an SfaDate for the picker, the reverse of the
        // conversion in the created-date listeners.
        dpCreatedFrom.setSelectedDate(_filter.createdFrom == null ? null : new SfaDate(_filter.createdFrom));
        dpCreatedTo.setSelectedDate(_filter.createdTo == null ? null : new SfaDate(_filter.createdTo));
        dpDeadlineFrom.setSelectedDate(_filter.deadlineFrom);
        dpDeadlineTo.setSelectedDate(_filter.deadlineTo);

        if (_filter.chairId != null) {
            // The filter holds only the chair id, so the Chair is loaded through the DAO and then
            // looked up in the adapter to get its position.
            spChair.setSelection(_chairAdapter.getPosition(getDao(Chair.class).load(_filter.chairId)));
        }
        else {
            spChair.setSelection(0);
        }

        if (_filter.resolutionInfo != null) {
            // A null resolutionInfo selects position 0, the null "all" entry.
            spResolutionInfo.setSelection(_resolutionInfoAdapter.getPosition(_filter.resolutionInfo));
        }
        else {
            spResolutionInfo.setSelection(0);
        }

        // The text fields receive the filter's values even when they are null. Their watchers
        // return early because preventFiltering is set.
        lblDataText.setText(_filter.textLike);
        lblDataCustomer.setText(_filter.customerLike);
        lblDataAddress.setText(_filter.addressLike);

        if (_filter.sortingMode != null) {
            spSortingMode.setSelection(_sortingModeAdapter.getPosition(_filter.sortingMode));
        }
        else {
            // This list has no "all" entry, so a null sortingMode selects position 0, which is
            // BY_NEXT_ACTIVITY given the order in loadSortingModes.
            spSortingMode.setSelection(0);
        }

        if (_filter.sortingDirection != null) {
            spSortingDirection.setSelection(_sortingDirectionAdapter.getPosition(_filter.sortingDirection));
        }
        else {
            // Likewise, a null sortingDirection selects position 0, which is ASC.
            spSortingDirection.setSelection(0);
        }

        List<OrgUnit> selectedItem = new ArrayList<>();
        if (_filter.orgUnitId != null) {
            // The org unit is loaded through the application-wide DAO, and the chair through the
            // fragment's getDao.
            selectedItem.add(SfaApp.getInstance().getDao(OrgUnit.class).load(_filter.orgUnitId));
            spOrgUnit.setSelected(selectedItem);
        }
        else {
            spOrgUnit.setSelected(null);
        }

        // A null value selects the middle "all" button, because that button's value is null.
        rgIsAfterDeadline.setSelectedValue(_filter.isAfterDeadline);

        // Spinner selection callbacks can arrive after this flag is cleared. The equality checks
        // in the spinner listeners then keep them from filtering again.
        preventFiltering = false;
    }

    private void loadTaskStates() {
        List<BusinessRequestState> list = new ArrayList<>();
        list.add(BusinessRequestState.OPEN);
        list.add(BusinessRequestState.RESOLVED);
        list.add(BusinessRequestState.CANCELED);
        // The null entry at index 0 stands for no state restriction. The adapter's formatter
        // receives the filter_all string for display.
        list.add(0, null);
        _requestStateAdapter = Utils.createSimpleObjectAdapter(getActivity(), list, new DefaultContextNameFormatter(R.string.filter_all));
        spState.setAdapter(_requestStateAdapter);
    }

    private void loadTaskCategories() {
        BusinessRequestCategoryFilter btcFilter = new BusinessRequestCategoryFilter();
        btcFilter.state = EntityState.Active;
        // Only active categories are offered. The tree spinner calls back into
        // onItemsSelectedByTreeView, and its default text is shown while nothing is selected.
        List<BusinessRequestCategory> btcs = getDao(BusinessRequestCategory.class).getByFilter(btcFilter);
        spTaskCategory.setItemsAtOnce(btcs);
        spTaskCategory.setListener(this);
        spTaskCategory.setDefaultText(getString(R.string.filter_all));
    }

    private void loadAfterDeadlineList(){
        List<SfaRadioButtonGroup.SfaRadioButton> sfaRadioButtons = new ArrayList<>();
        // The three buttons carry the values true, null and false. The null middle button means no
        // restriction on being past the deadline.
        sfaRadioButtons.add(new SfaRadioButtonGroup.SfaRadioButton(true, getString(R.string.products_filter_yes)));
        sfaRadioButtons.add(new SfaRadioButtonGroup.SfaRadioButton(null, getString(R.string.products_filter_all)));
        sfaRadioButtons.add(new SfaRadioButtonGroup.SfaRadioButton(false, getString(R.string.products_filter_no)));
        rgIsAfterDeadline.loadRadioButtons(getActivity(), sfaRadioButtons, null);
    }

    private void loadOrgUnits() {
        OrgUnitFilter ouFilter = new OrgUnitFilter();
        ouFilter.state = EntityState.Active;
        // Only active org units are listed, and the same listener method as the category tree
        // handles their selection, told apart by view id.
        List<OrgUnit> orgUnits = getDao(OrgUnit.class).getByFilter(ouFilter);
        spOrgUnit.setItemsAtOnce(orgUnits);
        spOrgUnit.setListener(this);
        spOrgUnit.setDefaultText(getString(R.string.filter_all));
    }

    private void loadChairs() {
        ChairFilter chairFilter = new ChairFilter();
        chairFilter.state = EntityState.Active;
        List<Chair> chairs = getDao(Chair.class).getByFilter(chairFilter);
        // Inserting the null "all" entry at index 0 changes the list returned by the DAO in place,
        // so that list must be modifiable.
        chairs.add(0, null);
        _chairAdapter = Utils.createSimpleEntityAdapter(getActivity(), chairs, new DefaultContextNameFormatter(R.string.filter_all));
        spChair.setAdapter(_chairAdapter);
    }

    private void loadResolutionInfos() {
        BusinessRequestResolutionInfoFilter filter = new BusinessRequestResolutionInfoFilter();
        filter.state = EntityState.Active;
        List<BusinessRequestResolutionInfo> resolutionInfos = getDao(BusinessRequestResolutionInfo.class).getByFilter(filter);
        resolutionInfos.add(0, null);
        // This adapter uses DefaultNameFormatter where the others use DefaultContextNameFormatter,
        // with the same filter_all string.
        _resolutionInfoAdapter = Utils.createSimpleEntityAdapter(getActivity(), resolutionInfos, new DefaultNameFormatter(R.string.filter_all));
        spResolutionInfo.setAdapter(_resolutionInfoAdapter);
    }

    private void loadSortingModes() {
        List<BusinessRequestSortingMode> modes = new ArrayList<>();
        modes.add(BusinessRequestSortingMode.BY_NEXT_ACTIVITY);
        modes.add(BusinessRequestSortingMode.NAME);
        modes.add(BusinessRequestSortingMode.CREATED_DATE);
        modes.add(BusinessRequestSortingMode.DEADLINE);
        modes.add(BusinessRequestSortingMode.CUSTOMER);
        modes.add(BusinessRequestSortingMode.CATEGORY);
        modes.add(BusinessRequestSortingMode.RESOLUTION_INFO);
        // The order here sets spinner positions, and position 0 is the fallback that
        // updateControls uses when the filter's sorting mode is null.
        _sortingModeAdapter = Utils.createSimpleObjectAdapter(getActivity(), modes, new DefaultContextNameFormatter(R.string.filter_all));
        spSortingMode.setAdapter(_sortingModeAdapter);
    }

    private void loadSortingDirections() {
        List<SortingDirection> modes = new ArrayList<>();
        modes.add(SortingDirection.ASC);
        modes.add(SortingDirection.DESC);
        // Position 0 (ASC) is the fallback when the filter's direction is null.
        _sortingDirectionAdapter = Utils.createSimpleObjectAdapter(getActivity(), modes, new DefaultContextNameFormatter(R.string.filter_all));
        spSortingDirection.setAdapter(_sortingDirectionAdapter);
    }

    protected void onFilterChanged() {
        // If the host activity does not implement IMasterContainer, changes stay in _filter and
        // nothing is filtered. The preventFiltering check also covers the radio group listener,
        // which has no check of its own.
        if (preventFiltering == false && getActivity() instanceof IMasterContainer) {
            ((IMasterContainer) getActivity()).filter(_filter);
        }
    }

    @Override public void setFilter(Object filter) {
        // The cast throws ClassCastException for any other filter type. Controls update at once
        // only if the view already exists.
        _filter = (BusinessRequestListFilter)filter;
        updateControls();
    }

    /**
     * Reads every control in one pass and overwrites all filter fields through updateProperties,
     * so the views must exist before it is called. Text fields are passed as read, including empty
     * strings, whereas the listeners store null for empty text.
     */
    public void updateFilter() {
        // Org unit and chair are sent as ids, with null when nothing is selected.
        OrgUnit selectedOrgUnit = (OrgUnit) spOrgUnit.getSelectedItem();
        Chair selectedChair = (Chair) spChair.getSelectedItem();

        _filter.updateProperties(
                lblDataText.getText().toString(),
                (BusinessRequestCategory) spTaskCategory.getOneSelected(),
                dpFrom.getSelectedDate(),
                dpTo.getSelectedDate(),
                (BusinessRequestState) spState.getSelectedItem(),
                lblDataCustomer.getText().toString(),
                lblDataAddress.getText().toString(),
                selectedOrgUnit == null ? null : selectedOrgUnit.getId(),
                selectedChair == null ? null : selectedChair.getId(),
                (BusinessRequestSortingMode) spSortingMode.getSelectedItem(),
                (SortingDirection) spSortingDirection.getSelectedItem(),
                (Boolean) rgIsAfterDeadline.getSelectedValue(),
                (BusinessRequestResolutionInfo) spResolutionInfo.getSelectedItem(),
                dpCreatedFrom.getSelectedDate() == null ? null : dpCreatedFrom.getSelectedDate().toDate(),
                dpCreatedTo.getSelectedDate() == null ? null : dpCreatedTo.getSelectedDate().toDate(),
                dpDeadlineFrom.getSelectedDate(),
                dpDeadlineTo.getSelectedDate());
    }

    /**
     * Both tree spinners report here and are told apart by view id. selectedIds is not used, and
     * only the first element of the selected list is kept, so a selection of several items filters
     * by the first one.
     */
    @Override public void onItemsSelectedByTreeView(Set<UUID> selectedIds, int viewId) {
        if (preventFiltering) {
            return;
        }
        if (viewId == spTaskCategory.getId()) {
            List<BusinessRequestCategory> selected = spTaskCategory.getSelected();
            // A null list means the selection was cleared, which resets the category criterion to
            // null.
            if (selected != null) {
                _filter.taskCategory = selected.get(0);
            }
            else {
                _filter.taskCategory = null;
            }
            onFilterChanged();
        }
        if (viewId == spOrgUnit.getId()) {
            List<OrgUnit> orgUnits = spOrgUnit.getSelected();
            if (orgUnits != null) {
                // The filter stores the org unit id rather than the entity, matching the load by
                // id in updateControls.
                _filter.orgUnitId = orgUnits.get(0).getId();
            }
            else {
                _filter.orgUnitId = null;
            }
            onFilterChanged();
        }
    }
}
