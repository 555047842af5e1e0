/*
 * Lets the user view and edit the realization activity's customer as one step of a scenario: name,
 * street, land registry and house numbers, city, zip, ICO, customer type and segment. onAttach
 * binds the host IRealizationActivity. onViewCreated takes the customer id from it, subscribes to
 * the customer's property changes and to local ARES broadcasts, then fills the controls. Control
 * values are written back to the customer and saved through the DAO when the fragment stops being
 * visible to the user. Dialogs delivered by ARES results are held back while the fragment is
 * paused and shown on resume.
 */
package cz.solmetro.sfa.ui.acquisitionevidence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.properties.PropertyChange;
import cz.solmetro.amber.properties.PropertyChangeEvent;
import cz.solmetro.amber.properties.PropertyChangeListener;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.treeview.TreeViewSpinner;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.ares.AresResultListener;
import cz.solmetro.sfa.ares.AresServiceDetails;
import cz.solmetro.sfa.ares.AresServiceResult;
import cz.solmetro.sfa.entities.AcquisitionResultReasonType;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerSegment;
import cz.solmetro.sfa.entities.CustomerType;
import cz.solmetro.sfa.entities.ILocationChangedListener;
import cz.solmetro.sfa.entities.ScenarioStep;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.filters.CustomerFilter;
import cz.solmetro.sfa.filters.CustomerSegmentFilter;
import cz.solmetro.sfa.filters.CustomerTypeFilter;
import cz.solmetro.sfa.ui.activity.IRealizationActivity;
import cz.solmetro.sfa.ui.activity.IRealizationStep;
import cz.solmetro.sfa.ui.ares.AresButton;
import cz.solmetro.sfa.ui.dialogs.InformationDialog;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class AcquisitionEvidenceStep extends FragmentBase implements IRealizationStep,
        ILocationChangedListener, TreeViewSpinner.TreeViewSpinnerListener, AresResultListener,
        PropertyChangeListener, ICustomerProvider {

    /**
     * Host activity captured in onAttach; every later access to the activity data and the
     * read-only flag goes through it, so it must be set before onViewCreated runs.
     */
    private IRealizationActivity _realizationActivity;
    private TreeViewSpinner segment, type;
    private EditText postNumber, ico;
    private TextView addressLandRegistryNumber, address, name, addressHouseNumber, city;
    /**
     * Dialog waiting to be shown because it arrived while the fragment was paused; cleared once
     * shown.
     */
    private DialogFragment _pendingDialog;
    /**
     * Set in onPause and cleared in onResume; showPendingDialog checks it so no dialog is shown
     * while the fragment is paused.
     */
    private boolean _activityIsPaused;
    /**
     * Only the id is stored, and getCustomer reloads the entity from the DAO on every call, so
     * each read sees the current stored state.
     */
    private UUID _customerId;
    /**
     * Scenario step this fragment represents, set through newInstance; getTitle falls back to a
     * resource string when it is null.
     */
    ScenarioStep _step;
    private AresButton btnAres;

    private void setStep(ScenarioStep step) {
        this._step = step;
    }

    /**
     * Factory that stores the scenario step before the fragment is attached.
     */
    public static final AcquisitionEvidenceStep newInstance(ScenarioStep step) {
        AcquisitionEvidenceStep st = new AcquisitionEvidenceStep();
        st.setStep(step);

        return st;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The hosting context must implement IRealizationActivity; otherwise the cast failure is
        // rethrown with a message built by Utils.getMustImplementMessage.
        try {
            this._realizationActivity = (IRealizationActivity) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(Utils.getMustImplementMessage(context,
                    IRealizationActivity.class));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.acquisition_evidence_step, container, false);
        segment = (TreeViewSpinner) view.findViewById(R.id.acquisition_segment);
        type = (TreeViewSpinner) view.findViewById(R.id.acquisition_type);
        name = (TextView) view.findViewById(R.id.name);
        address = (TextView) view.findViewById(R.id.address);
        addressLandRegistryNumber = (TextView) view.findViewById(R.id.address_land_registry_number);
        addressHouseNumber = (TextView) view.findViewById(R.id.addressHouseNumber_data);
        city = (TextView) view.findViewById(R.id.city_data);
        postNumber = (EditText) view.findViewById(R.id.postNumber_data);
        btnAres = (AresButton) view.findViewById(R.id.btnAres);
        ico = (EditText) view.findViewById(R.id.ico);
        // Both spinners are filled here with active entries only, before onViewCreated sets their
        // selection from the customer.
        loadSegments();
        loadTypes();

        return view;

    }

    private void loadTypes() {
        CustomerTypeFilter f = new CustomerTypeFilter();
        f.state = EntityState.Active;
        List<CustomerType> list = SfaApp.getInstance().getDao(CustomerType.class).getByFilter(f);
        // All items are loaded at once, this fragment is registered as the spinner listener, and
        // the default text appears when nothing is selected.
        type.setItemsAtOnce(list);
        type.setListener(this);
        type.setDefaultText(getString(R.string.no_filter_select));

    }

    private void loadSegments() {
        CustomerSegmentFilter f = new CustomerSegmentFilter();
        f.state = EntityState.Active;
        List<CustomerSegment> list = SfaApp.getInstance().getDao(CustomerSegment.class).getByFilter(f);
        segment.setItemsAtOnce(list);
        segment.setListener(this);
        segment.setDefaultText(getString(R.string.no_filter_select));

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The customer comes from the host's current ActivitySfa, so onAttach must have run first.
        Customer customer = _realizationActivity.getActivitySfa().getCustomer();
        _customerId = customer.getId();
        customer.addPropertyChangeListener(this);
        // Receives ARES service broadcasts under this action string; the receiver is unregistered
        // in onDestroy.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                aresReceiver, new IntentFilter(
                        "cz.solmetro.sfa.ares.AresService.Changed"));
        // Whether the registry search button is shown depends on a setting; updateControls hides
        // it again in read-only mode.
        btnAres.setVisibility(Setting.getDisplaySearchInRegistryButton() ? View.VISIBLE : View.GONE);

        updateControls();
    }

    /**
     * Instance of {@link BroadcastReceiver} receiver for {@link AresService}
     * service events.
     */
    private BroadcastReceiver aresReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent carries an AresServiceDetails extra, which decides how to apply the
            // result to this fragment through the AresResultListener callbacks such as showDialog.
            AresServiceDetails details = (AresServiceDetails) intent.getSerializableExtra("cz.solmetro.sfa.ares.AresService.Details");
            details.processResult(AcquisitionEvidenceStep.this);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in onViewCreated, so the broadcast receiver and the
        // customer property listener are not kept after the fragment is destroyed.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(aresReceiver);
        getCustomer().removePropertyChangeListener(this);
    }

    /**
     * Copies the customer's fields into the controls and sets the enabled state. A missing type or
     * segment is passed to the spinner as null rather than as an empty list, which clears its
     * selection.
     */
    private void updateControls() {
        Customer customer = getCustomer();
        name.setText(customer.getName());
        address.setText(customer.getAddressStreet());
        addressLandRegistryNumber.setText(customer.getAddressLandRegistryNumber());
        addressHouseNumber.setText(customer.getAddressHouseNumber());
        city.setText(customer.getAddressCity());
        postNumber.setText(customer.getAddressZip());
        ico.setText(customer.getICO());
        List<CustomerType> cusTypes = new ArrayList<CustomerType>();
        CustomerType type = customer.getType();
        if (type != null) {
            cusTypes.add(customer.getType());
        } else {
            cusTypes = null;
        }
        this.type.setSelected(cusTypes);
        List<CustomerSegment> cusArr = new ArrayList<CustomerSegment>();
        CustomerSegment segm = customer.getSegment();
        if (segm != null) {
            cusArr.add(customer.getSegment());
        } else {
            cusArr = null;
        }

        segment.setSelected(cusArr);

        // In read-only mode every control is disabled and the registry button is hidden. Otherwise
        // type and segment stay editable unless the activity's acquisition result is SUCCESS.
        if (_realizationActivity.getIsReadOnly()) {
            name.setEnabled(false);
            address.setEnabled(false);
            addressLandRegistryNumber.setEnabled(false);
            addressHouseNumber.setEnabled(false);
            city.setEnabled(false);
            postNumber.setEnabled(false);
            ico.setEnabled(false);
            btnAres.setVisibility(View.GONE);
            this.type.setEnabled(false);
            segment.setEnabled(false);
        } else {
            AcquisitionResultReasonType resultType = _realizationActivity.getActivitySfa()
                    .getAcquisitionResultReasonType();
            this.type.setEnabled(resultType == null || !resultType
                    .equals(AcquisitionResultReasonType.SUCCESS));
            segment.setEnabled(resultType == null || !resultType
                    .equals(AcquisitionResultReasonType.SUCCESS));
            // The watcher is added only when editing is allowed, so a read-only view never runs
            // the duplicate lookup.
            ico.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Keeps the registry button's ICO in step with every edit, including
                    // deletions.
                    btnAres.setIco(ico.getText().toString());
                    // count is the number of characters just inserted, so the duplicate check runs
                    // only when text is added, not when it is only deleted.
                    if (count >= 1) {
                        if (getResources().getBoolean(R.bool.is_ico_duplicities_check_enabled)) {
                            CustomerFilter filter = new CustomerFilter();
                            filter.states = CustomerFilter.DEFAULT_STATES;
                            filter.Ico = ico.getText().toString();
                            // One row is enough: the check only needs to know whether any customer
                            // in the default states already has this ICO.
                            filter.limitRows = 1L;
                            filter.sortingMode = null;
                            final List<Customer> customers = getDao(Customer.class)
                                    .getByFilter(filter);

                            // Reports a duplicate only when the match is a different customer.
                            // Re-entering the current customer's own ICO finds that customer,
                            // equals it and shows nothing.
                            if (customers.size() > 0 && !customers.get(0).equals(customer))
                                InformationDialog.newInstance(customers.get(0).getName(),
                                        getString(R.string.customer_already_registered, ico.getText()
                                                .toString()), null).show(getChildFragmentManager(),
                                        "info");
                        }
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

    }

    /**
     * This step is never reported as empty.
     */
    @Override
    public boolean isEmpty(ActivitySfa activity) throws Exception {
        return false;
    }

    @Override
    public String getTitle(Context context) {
        if (this._step != null) {
            return this._step.getName();
        }
        return context.getString(R.string.acquistion_evidence);
    }

    @Override
    public Integer getIcon() {
        return R.drawable.ic_edit;
    }

    @Override
    public boolean canDisplay() {
        return true;
    }

    /**
     * Hides the soft keyboard if a view has focus, then always allows leaving the step.
     */
    @Override
    public boolean canLeave() {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            if (getActivity().getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }
        return true;
    }

    /**
     * Writes every control value back to the loaded customer and saves it. For type and segment,
     * only the first selected item is stored, and null is stored when the spinner returns null.
     */
    @Override
    public void save(IRealizationActivity activity) {
        Customer customer = getCustomer();

        if (customer == null) {
            return;
        }
        List<CustomerType> items = type.getSelected();
        customer.setType(items == null ? null : items.get(0));

        List<CustomerSegment> items1 = segment.getSelected();
        customer.setSegment(items1 != null ? items1.get(0) : null);

        customer.setName(name.getText().toString());
        customer.setAddressStreet(address.getText().toString());
        customer.setAddressLandRegistryNumber(addressLandRegistryNumber.getText().toString());
        customer.setAddressHouseNumber(addressHouseNumber.getText().toString());
        customer.setAddressCity(city.getText().toString());
        customer.setAddressZip(postNumber.getText().toString());
        customer.setICO(ico.getText().toString());

        SfaApp.getInstance().getDao(Customer.class).save(customer);
    }

    /**
     * Marks each empty mandatory field (name, street, city) with an error. It blocks the next
     * steps if any of them is empty: for example, name "A", street "B" and an empty city give one
     * error on city and return true.
     */
    @Override
    public boolean preventNextSteps(ActivitySfa activitySfa) {
        // A null name means the view has not been created yet, so there is nothing to validate and
        // nothing is blocked.
        if (name == null) {
            return false;
        }
        if (name.getText().toString().isEmpty()) {
            name.setError(getString(R.string.mandatory_mode_mandatory));
        }

        if (address.getText().toString().isEmpty()) {
            address.setError(getString(R.string.mandatory_mode_mandatory));
        }
        if (city.getText().toString().isEmpty()) {
            city.setError(getString(R.string.mandatory_mode_mandatory));
        }

        if (name.getText().toString().isEmpty() || city.getText().toString().isEmpty() || address.getText().toString().isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * The step object is its own fragment.
     */
    @Override
    public Fragment createFragment() {
        return this;
    }

    /**
     * No finish validation and no mandatory task count are provided by this step.
     */
    @Override
    public ResultCollection realizationFinishValidation(ActivitySfa actualActivity) {
        return null;
    }

    @Override
    public Integer getNumberOfMandatoryTask(ActivitySfa activitySfa) {
        return null;
    }

    @Override
    public void onLocationChange(Location location) {

    }

    @Override
    public void onItemsSelectedByTreeView(Set<UUID> checkedItems, int requestCode) {

    }

    @Override
    public void onResume() {
        super.onResume();
        _activityIsPaused = false;
        // Shows a dialog that arrived while the fragment was paused.
        if (_pendingDialog != null) {
            showPendingDialog();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        _activityIsPaused = true;
        // Runs validation on pause only so the mandatory-field errors are marked; the return value
        // is ignored.
        preventNextSteps(_realizationActivity.getActivitySfa());
    }

    /**
     * Called when an ARES result wants a dialog shown; the dialog is stored first so that, if the
     * fragment is paused, it survives until onResume.
     */
    @Override
    public void showDialog(AresServiceResult result, DialogFragment dialog) {
        _pendingDialog = dialog;
        showPendingDialog();
    }

    private void showPendingDialog() {
        // While paused the dialog stays pending; when shown, it is cleared so it cannot be shown
        // twice.
        if (!_activityIsPaused) {
            _pendingDialog.show(getFragmentManager(), "pendingDialog");
            _pendingDialog = null;
        }
    }

    @Override
    public Customer getCustomer() {
        return getDao(Customer.class).load(_customerId);
    }

    /**
     * Refreshes only the text fields whose properties changed, reading fresh values from a
     * reloaded customer. ICO, type and segment changes are not reflected here.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        Customer customer = getCustomer();
        // Events from any other customer instance are ignored; the reloaded customer must equal
        // the event source.
        if (!customer.equals(evt.getSource()))
            return;

        for (PropertyChange item : evt.getChanges()) {
            if (item.getProperty().equals(Customer.Properties.NAME)) {
                name.setText(customer.getName());
            } else if (item.getProperty().equals(Customer.Properties.ADDRESS_STREET)) {
                address.setText(customer.getAddressStreet());
            } else if (item.getProperty().equals(Customer.Properties.ADDRESS_LAND_REGISTRY_NUMBER)) {
                addressLandRegistryNumber.setText(customer.getAddressLandRegistryNumber());
            } else if (item.getProperty().equals(Customer.Properties.ADDRESS_HOUSE_NUMBER)) {
                addressHouseNumber.setText(customer.getAddressHouseNumber());
            } else if (item.getProperty().equals(Customer.Properties.ADDRESS_CITY)) {
                city.setText(customer.getAddressCity());
            } else if (item.getProperty().equals(Customer.Properties.ADDRESS_ZIP)) {
                postNumber.setText(customer.getAddressZip());
            }
        }
    }

    /**
     * Losing user visibility (for example, paging away from this step) saves the current control
     * values to the customer.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            save(_realizationActivity);
        }
    }
}
