/*
 * Lets the user edit a complaint filter that the host owns: either the parent fragment or, if
 * there is none, the activity, which must implement ICustomerComplaintFilterProvider. onCreate
 * resolves that provider first. onCreateView then inflates the layout, finds the controls and
 * fills the SKU, type and state spinners. onActivityCreated copies the current filter values into
 * the controls. updateFilter goes the other way: it writes the control values back into the same
 * filter object and calls notifyListener. The spinners are populated before updateControls runs,
 * because restoring a selection looks up positions in their adapters.
 */
package cz.solmetro.sfa.ui.customercomplaint;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.SfaDateTimePicker;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.SimpleObjectAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CustomerComplaintType;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.base.CustomerComplaintState;
import cz.solmetro.sfa.filters.CustomerComplaintFilter;
import cz.solmetro.sfa.filters.CustomerComplaintTypeFilter;
import cz.solmetro.sfa.filters.SkuFilter;
import cz.solmetro.sfa.filters.SkuSortingMode;
import cz.solmetro.sfa.ui.listeners.ICustomerComplaintFilterProvider;

import java.util.ArrayList;
import java.util.List;

public class ComplaintFilterFragment extends FragmentBase implements AdapterView.OnItemSelectedListener
{
    /* UI */
    private Spinner spSku;
    private Spinner spType;
    private Spinner spState;
    private EditText txtName;
    private EditText txtDescription;
    private SfaDateTimePicker dpFrom;
    private SfaDateTimePicker dpTo;

    /* Data */
    private SimpleEntityAdapter<CustomerComplaintType> _typeAdapter;
    private SimpleObjectAdapter<Sku> _skuAdapter;
    private SimpleObjectAdapter<CustomerComplaintState> _stateAdapter;

    /* View & Event Providers */
    private ICustomerComplaintFilterProvider _filterProvider;

    public static ComplaintFilterFragment newInstance() {
        ComplaintFilterFragment f = new ComplaintFilterFragment();
        return f;
    }

    /*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onCreate(android.os.Bundle)
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The provider is resolved here, before onActivityCreated calls updateControls and before
        // any updateFilter call; both of those read the filter through _filterProvider.
        assignListeners();
    }

    /*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.complaint_filter_view,
                container, false);

        findViews(v);

        // All three adapters must exist before onActivityCreated, because updateControls calls
        // getPosition on each of them.
        loadSku();
        loadTypes();
        loadStates();

        return v;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each time the activity is created, the controls are refreshed from the filter the
        // provider holds, so a re-created view shows the current filter rather than blank fields.
        updateControls();
    }

    public void onItemSelected(AdapterView<?> adapter, View view, int pos, long arg3) {
        CustomerComplaintFilter filter = _filterProvider.getCustomerComplaintFilter();
    }

    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * Blank text fields become null, and so does a spinner whose selected item is null (the "all"
     * entry). For example, an empty name gives filter.name == null, while "abc" gives "abc".
     * Listeners are notified only after every field has been written.
     */
    public void updateFilter() {
        CustomerComplaintFilter filter = _filterProvider.getCustomerComplaintFilter();

        filter.dateFrom = dpFrom.getSelectedDate();
        filter.dateTo = dpTo.getSelectedDate();
        filter.name = txtName.getText().toString().isEmpty() ? null : txtName.getText().toString();
        filter.description = txtDescription.getText().toString().isEmpty() ? null : txtDescription.getText().toString();
        // The cast relies on the SKU adapter holding only Sku objects apart from its null entry;
        // the same holds for the type cast on the next line.
        filter.skuId = spSku.getSelectedItem() == null ? null : ((Sku) spSku.getSelectedItem()).getId();
        filter.typeId = spType.getSelectedItem() == null ? null : ((CustomerComplaintType) spType.getSelectedItem()).getId();
        filter.state = spState.getSelectedItem() == null ? null : (CustomerComplaintState) spState.getSelectedItem();

        filter.notifyListener();
    }

    private void assignListeners() {
        try {
            // A host without the interface fails fast here. The ClassCastException is rethrown
            // with a message from Utils that names the target and the interface it lacks.
            _filterProvider = (ICustomerComplaintFilterProvider) getTarget();
        } catch (ClassCastException e) {
            throw new ClassCastException(Utils.getMustImplementMessage(getTarget(), ICustomerComplaintFilterProvider.class));
        }
    }

    private void findViews(View v) {
        txtName = (EditText) v.findViewById(R.id.txtName);
        txtDescription = (EditText) v.findViewById(R.id.txtDescription);
        dpFrom = (SfaDateTimePicker) v.findViewById(R.id.dpFrom);
        dpTo = (SfaDateTimePicker) v.findViewById(R.id.dpTo);
        spSku = (Spinner) v.findViewById(R.id.spSku);
        spType = (Spinner) v.findViewById(R.id.spType);
        spState = (Spinner) v.findViewById(R.id.spState);
    }

    private void loadSku() {
        SkuFilter filter = new SkuFilter();
        // Only active SKUs are offered, sorted by name. The formatter is given the filter_all
        // string for the entry that stands for no restriction.
        filter.state = EntityState.Active;
        filter.sortingMode = SkuSortingMode.NAME;

        List<Sku> data = Application.getInstance().getDao(Sku.class).getByFilter(filter);

        _skuAdapter = Utils.<Sku>createSimpleObjectAdapterWithNull(getActivity(), data, new DefaultNameFormatter<Sku>(R.string.filter_all));
        spSku.setAdapter(_skuAdapter);
    }

    private void loadTypes() {
        CustomerComplaintTypeFilter filter = new CustomerComplaintTypeFilter();
        filter.state = EntityState.Active;

        List<CustomerComplaintType> data = Application.getInstance().getDao(CustomerComplaintType.class).getByFilter(filter);
        _typeAdapter = Utils.<CustomerComplaintType>createSimpleEntityAdapterWithNull(getActivity(), data,
                new DefaultNameFormatter<CustomerComplaintType>(R.string.filter_all));
        spType.setAdapter(_typeAdapter);
    }

    private void loadStates() {
        List<CustomerComplaintState> data = new ArrayList<CustomerComplaintState>();
        data.add(CustomerComplaintState.NEW);
        data.add(CustomerComplaintState.IN_PROCESS);
        data.add(CustomerComplaintState.RESOLVED);
        data.add(CustomerComplaintState.CANCELED);
        // null is inserted at index 0, which shifts the four states to positions 1 to 4. Position
        // 0 is the "all" entry: updateFilter turns it into a null state, and updateControls
        // selects it when the state is null.
        data.add(0, null);

        _stateAdapter = Utils.<CustomerComplaintState>createSimpleObjectAdapter(getActivity(), data,
                new DefaultContextNameFormatter(R.string.filter_all));
        spState.setAdapter(_stateAdapter);
    }

    private void updateControls() {
        CustomerComplaintFilter filter = _filterProvider.getCustomerComplaintFilter();

        dpFrom.setSelectedDate(filter.dateFrom);
        dpTo.setSelectedDate(filter.dateTo);
        txtName.setText(filter.name);
        txtDescription.setText(filter.description);

        // The id is loaded back into an entity because the adapter's getPosition works on items
        // rather than ids. With no id, position 0 (the "all" entry) is selected.
        if (filter.skuId != null) {
            Sku sku = Application.getInstance().getDao(Sku.class).load(filter.skuId);
            spSku.setSelection(_skuAdapter.getPosition(sku));
        } else {
            spSku.setSelection(0);
        }

        if (filter.typeId != null) {
            CustomerComplaintType type = Application.getInstance().getDao(CustomerComplaintType.class).load(filter.typeId);
            spType.setSelection(_typeAdapter.getPosition(type));
        } else {
            spType.setSelection(0);
        }

        // The state enum value is looked up directly, with no DAO load, since the adapter holds
        // the enum values themselves.
        if (filter.state != null) {
            spState.setSelection(_stateAdapter.getPosition(filter.state));
        } else {
            spState.setSelection(0);
        }
    }

    /**
     * A nested fragment talks to its parent fragment; otherwise the activity is the provider.
     */
    private Object getTarget() {
        if (getParentFragment() == null)
            return getActivity();

        return getParentFragment();
    }
}
