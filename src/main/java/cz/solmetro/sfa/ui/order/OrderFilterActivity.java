/*
 * Lets the user edit an OrderCustomFilter either in a full-screen activity or in a dialog, both
 * hosting the same form fragment. The activity takes the filter from its intent extra, or creates
 * an empty one, and parks it in a headless retained fragment. OrderFilterFragment gets that filter
 * through IOrderCustomFilterProvider from its parent fragment or activity. It fills its controls
 * from the filter when its activity is created, and copies control values back into the same
 * object when updateFilter is called. The activity then returns the filter as a result extra,
 * while the dialog only writes it and dismisses.
 */
package cz.solmetro.sfa.ui.order;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IHierarchyEntity;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.MultiSpinner;
import cz.solmetro.amber.ui.SfaDateTimePicker;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.treeview.TreeViewSpinner;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.SimpleObjectAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.CustomerChain;
import cz.solmetro.sfa.entities.CustomerDistributor;
import cz.solmetro.sfa.entities.CustomerNetwork;
import cz.solmetro.sfa.entities.CustomerSegment;
import cz.solmetro.sfa.entities.EntityTag;
import cz.solmetro.sfa.entities.OrderState;
import cz.solmetro.sfa.entities.OrderType;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.filters.CustomerChainFilter;
import cz.solmetro.sfa.filters.CustomerDistributorFilter;
import cz.solmetro.sfa.filters.CustomerNetworkFilter;
import cz.solmetro.sfa.filters.CustomerSegmentFilter;
import cz.solmetro.sfa.filters.OrderTypeFilter;
import cz.solmetro.sfa.ui.listeners.IOrderCustomFilterProvider;
import cz.solmetro.sfa.utils.CommonListAdapterUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Entry point for the standalone filter screen; it is its own IOrderCustomFilterProvider, so the
 * hosted form fragment resolves its filter here.
 */
public class OrderFilterActivity extends FragmentActivityBase implements IOrderCustomFilterProvider,
        View.OnClickListener {
    /**
     * Package-visible in effect to the nested form fragment, whose editor action listener clicks
     * it directly to apply the filter from the keyboard.
     */
    private Button btnApply;
    private static final String RETAINED_FRAGMENT_TAG = "RetainedFragment";
    /**
     * Same key is used for the incoming filter and for the edited filter returned in the result
     * intent.
     */
    public static final String EXTRA_FILTER = "cz.solmetro.sfa.ui.order.OrderFilterActivity.Filter";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_filter_activity);
        // A missing extra is replaced by a fresh empty filter, so the rest of the code never sees
        // a null filter from here.
        OrderCustomFilter filter = getIntent().getParcelableExtra(
                EXTRA_FILTER);
        if (filter == null) {
            filter = new OrderCustomFilter();
        }
        btnApply = (Button)findViewById(R.id.btnApply);
        btnApply.setOnClickListener(this);
        // Fragments are added only on first creation; after recreation the FragmentManager
        // restores them itself, so adding again would create duplicates.
        if (savedInstanceState == null) {
            initialize(filter);
        } else if (getRetainedFragment() != null && getRetainedFragment().getFilter() == null) {
            getRetainedFragment()._filter = filter;
        }
    }

    /**
     * Nothing extra is saved; the filter survives configuration changes through the retained
     * fragment instead.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Relies on the retained fragment being found by tag, so it must not be called before the
     * transaction from initialize has been executed.
     */
    @Override
    public OrderCustomFilter getOrderCustomFilter() {
        return getRetainedFragment().getFilter();
    }

    /**
     * Only btnApply is registered with this listener. The form's values are first copied into the
     * filter, then that same filter object is sent back as the result.
     */
    @Override
    public void onClick(View view) {
        OrderFilterFragment fragment = (OrderFilterFragment) getSupportFragmentManager().findFragmentById(
                R.id.pnlFilterFragment);
        fragment.updateFilter();
        Intent intent = new Intent();
        intent.putExtra(EXTRA_FILTER, getOrderCustomFilter());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * One transaction adds the headless retained fragment, which has no container, and puts the
     * form into pnlFilterFragment, so both become available together once committed.
     */
    private void initialize(OrderCustomFilter filter) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(RetainedFragment.newInstance(filter), RETAINED_FRAGMENT_TAG);
        transaction.replace(R.id.pnlFilterFragment, OrderFilterFragment.newInstance());
        transaction.commit();
    }

    /**
     * Returns null if no fragment with this tag has been added yet.
     */
    private RetainedFragment getRetainedFragment() {
        return (RetainedFragment) getSupportFragmentManager().findFragmentByTag(RETAINED_FRAGMENT_TAG);
    }

    /**
     * Headless fragment that owns the filter instance across configuration changes. _filter is set
     * by newInstance, or by the activity when the system rebuilt the fragment.
     */
    public static class RetainedFragment extends FragmentBase {
        private OrderCustomFilter _filter;

        public OrderCustomFilter getFilter() {
            return _filter;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        /**
         * The filter is assigned straight to the field instead of passing through arguments, which
         * is why a system-rebuilt instance starts with a null filter.
         */
        public static RetainedFragment newInstance(OrderCustomFilter filter) {
            RetainedFragment fragment = new RetainedFragment();
            fragment._filter = filter;
            return fragment;
        }
    }

    /**
     * Form with date pickers, text fields and spinners for every filter criterion. It reads and
     * writes the provider's filter object directly and keeps no copy of its own.
     */
    public static class OrderFilterFragment extends FragmentBase implements AdapterView.OnItemSelectedListener,
            MultiSpinner.MultiSpinnerListener, TreeViewSpinner.TreeViewSpinnerListener {
        // controls
        private SfaDateTimePicker dpFrom;
        private SfaDateTimePicker dpTo;
        private SfaDateTimePicker dpDeliveryDateFrom;
        private SfaDateTimePicker dpDeliveryDateTo;
        private EditText txtCustomerName;
        private EditText txtCustomerCode;
        private EditText txtCustomerStreet;
        private EditText txtCustomerCity;
        private TreeViewSpinner spCustomerSegment;
        private TreeViewSpinner spCustomerChain;
        private TreeViewSpinner spCustomerNetwork;
        private Spinner spDistributor;
        private Spinner spOrderType;
        private Spinner spState;
        private MultiSpinner spEntityTag;

        // adapters
        private SimpleEntityAdapter<CustomerDistributor> _distributorAdapter;
        private SimpleEntityAdapter<OrderType> _orderTypeAdapter;
        private SimpleObjectAdapter<OrderState> _stateAdapter;
        /**
         * Resolved in onCreate and used by every later step, so it must be set before onCreateView
         * runs.
         */
        private IOrderCustomFilterProvider _filterProvider;

        public static OrderFilterFragment newInstance() {
            return new OrderFilterFragment();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Done in onCreate rather than later because onCreateView already reads the filter
            // through the provider.
            assignListeners();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.order_filter_view, container, false);
            findViews(view);
            // The filter is read here only to narrow the network list to the stored segment.
            OrderCustomFilter filter = _filterProvider.getOrderCustomFilter();
            loadSegments();
            loadChains();
            // A null segment id leaves the network list unrestricted by segment.
            loadNetworks(filter.customerSegmentId == null ? null : filter.customerSegmentId);
            loadDistributors();
            loadEntityTags();
            loadOrderTypes();
            // All adapters and item lists must exist before updateControls, called from
            // onActivityCreated, looks up positions in them.
            loadStates();
            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Controls are filled from the filter first, and the selection and editor listeners
            // are attached only afterwards.
            updateControls();
            spCustomerSegment.setOnItemSelectedListener(this);
            spCustomerChain.setOnItemSelectedListener(this);
            spCustomerNetwork.setOnItemSelectedListener(this);
            // The editor action on any of the four text fields acts like pressing Apply.
            txtCustomerName.setOnEditorActionListener(editorActionListener);
            txtCustomerCode.setOnEditorActionListener(editorActionListener);
            txtCustomerStreet.setOnEditorActionListener(editorActionListener);
            txtCustomerCity.setOnEditorActionListener(editorActionListener);
        }

        /**
         * The Apply click happens only when the host is OrderFilterActivity; inside the dialog the
         * action is consumed with no effect. Returning true marks the action as handled in both
         * cases.
         */
        private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {

                if (getActivity() instanceof OrderFilterActivity) {
                    ((OrderFilterActivity) getActivity()).btnApply.performClick();
                }
                return true;
            }
        };

        /**
         * Selections are not stored here; spinner values reach the filter only through
         * updateFilter.
         */
        @Override
        public void onItemSelected(AdapterView<?> view, View v, int position, long l) {
            _filterProvider.getOrderCustomFilter();
        }

        @Override
        public void onNothingSelected(AdapterView<?> listView) {
        }

        /**
         * Overwrites every filter property from the current control state in one call. Tree
         * spinners with no selection, and null spinner items, become null ids, so an "All" choice
         * clears that criterion. Entity tags are converted to their selected ids. Callers must
         * call this before reading the filter, because most controls are not written back while
         * the user edits.
         */
        public void updateFilter() {
            IHierarchyEntity segment = spCustomerSegment.getOneSelected();
            IHierarchyEntity chain = spCustomerChain.getOneSelected();
            IHierarchyEntity network = spCustomerNetwork.getOneSelected();
            CustomerDistributor distr = (CustomerDistributor)spDistributor.getSelectedItem();
            OrderType oType = (OrderType)spOrderType.getSelectedItem();
            OrderCustomFilter filter = _filterProvider.getOrderCustomFilter();
            filter.updateProperties(dpFrom.getSelectedDate(), dpTo.getSelectedDate(), dpDeliveryDateFrom.getSelectedDate(),
                    dpDeliveryDateTo.getSelectedDate(), txtCustomerName.getText().toString(), txtCustomerCode.getText().toString(),
                    txtCustomerStreet.getText().toString(), txtCustomerCity.getText().toString(), null, segment == null ? null : segment.getId(),
                    chain == null ? null : chain.getId(), network == null ? null : network.getId(),
                    distr == null ? null : distr.getId(), oType == null ? null : oType.getId(), null,
                    CommonListAdapterUtils.getIdsFromEntity(spEntityTag.getSelected(), true), spState.getSelectedItem() == null ? null : (OrderState)spState.getSelectedItem(), null);
        }

        /**
         * Rethrows with a message naming the host and the required interface, so a host that does
         * not implement the provider fails fast in onCreate.
         */
        private void assignListeners() {
            try {
                _filterProvider = (IOrderCustomFilterProvider) getTarget();
            } catch (ClassCastException ex) {
                throw new ClassCastException(Utils.getMustImplementMessage(getTarget(),
                        IOrderCustomFilterProvider.class));
            }
        }

        /**
         * A parent fragment takes precedence over the activity; inside OrderFilterDialog the
         * dialog is therefore the provider.
         */
        private Object getTarget() {
            return getParentFragment() == null ? getActivity() : getParentFragment();
        }

        private void findViews(View view) {
            dpFrom = (SfaDateTimePicker) view.findViewById(R.id.dpFrom);
            dpTo = (SfaDateTimePicker) view.findViewById(R.id.dpTo);
            dpDeliveryDateFrom = (SfaDateTimePicker)view.findViewById(R.id.dpDeliveryDateFrom);
            dpDeliveryDateTo = (SfaDateTimePicker)view.findViewById(R.id.dpDeliveryDateTo);
            txtCustomerName = (EditText) view.findViewById(R.id.txtCustomerName);
            txtCustomerCode = (EditText) view.findViewById(R.id.txtCustomerCode);
            txtCustomerStreet = (EditText) view.findViewById(R.id.txtCustomerStreet);
            txtCustomerCity = (EditText) view.findViewById(R.id.txtCustomerCity);
            spCustomerSegment = (TreeViewSpinner)view.findViewById(R.id.spCustomerSegment);
            spCustomerChain = (TreeViewSpinner)view.findViewById(R.id.spCustomerChain);
            spCustomerNetwork = (TreeViewSpinner)view.findViewById(R.id.spCustomerNetwork);
            spDistributor = (Spinner) view.findViewById(R.id.spDistributor);
            spEntityTag = (MultiSpinner)view.findViewById(R.id.spEntityTags);
            spOrderType = (Spinner) view.findViewById(R.id.spOrderType);
            spState = (Spinner)view.findViewById(R.id.spState);
        }

        /**
         * Only active segments are offered; the default text shows "All" while nothing is
         * selected.
         */
        private void loadSegments() {
            CustomerSegmentFilter filter = new CustomerSegmentFilter();
            filter.state = EntityState.Active;
            List<CustomerSegment> list = SfaApp.getInstance().getDao(CustomerSegment.class).getByFilter(filter);
            spCustomerSegment.setItemsAtOnce(list);
            spCustomerSegment.setListener(this);
            spCustomerSegment.setDefaultText(getString(R.string.filter_all));
        }

        private void loadChains() {
            CustomerChainFilter filter = new CustomerChainFilter();
            filter.state = EntityState.Active;
            List<CustomerChain> list = SfaApp.getInstance().getDao(CustomerChain.class).getByFilter(filter);
            spCustomerChain.setItemsAtOnce(list);
            spCustomerChain.setListener(this);
            spCustomerChain.setDefaultText(getString(R.string.filter_all));
        }

        /**
         * The segment restriction applies only when the setting relating customer networks to
         * segments is enabled; otherwise segmentId is ignored and all active networks load. Called
         * from both onCreateView and updateControls, and each call replaces the list.
         */
        private void loadNetworks(UUID segmentId) {
            CustomerNetworkFilter filter = new CustomerNetworkFilter();
            filter.state = EntityState.Active;
            if (Setting.useCustomerNetworkCustomerSegmentRelation()) {
                filter.segmentId = segmentId;
            }
            List<CustomerNetwork> list = SfaApp.getInstance().getDao(CustomerNetwork.class).getByFilter(filter);
            spCustomerNetwork.setItemsAtOnce(list);
            spCustomerNetwork.setListener(this);
            spCustomerNetwork.setDefaultText(getString(R.string.filter_all));
        }

        /**
         * Distributors are supplied as an EntityCollection over the DAO and filter rather than as
         * a loaded list. The adapter helper adds a null-capable entry labelled "All".
         */
        private void loadDistributors() {
            CustomerDistributorFilter filter = new CustomerDistributorFilter();
            filter.state = EntityState.Active;
            EntityCollection<CustomerDistributor> iterator = new EntityCollection<>
                    (SfaApp.getInstance().getDao(CustomerDistributor.class), filter);
            _distributorAdapter = Utils.createSimpleEntityAdapterWithNull(getActivity(), iterator, new DefaultNameFormatter<CustomerDistributor>(R.string.filter_all));
            spDistributor.setAdapter(_distributorAdapter);
        }

        /**
         * Same pattern as distributors, but built from a loaded list of active order types.
         */
        private void loadOrderTypes() {
            OrderTypeFilter filter = new OrderTypeFilter();
            filter.state = EntityState.Active;
            List<OrderType> list = SfaApp.getInstance().getDao(OrderType.class).getByFilter(filter);
            _orderTypeAdapter = Utils.createSimpleEntityAdapterWithNull(getActivity(), list, new DefaultNameFormatter<OrderType>(R.string.filter_all));
            spOrderType.setAdapter(_orderTypeAdapter);

        }

        /**
         * Seven states are listed in a fixed order, then null is inserted at index 0 as the "All"
         * row, which shifts the others by one. For example, NEW ends at position 1 and
         * CANCELED_AFTER_DELIVERED at position 7.
         */
        private void loadStates() {
            List<OrderState> states = new ArrayList<>();
            states.add(OrderState.NEW);
            states.add(OrderState.PROPOSAL);
            states.add(OrderState.REALIZED);
            states.add(OrderState.DELIVERED);
            states.add(OrderState.CANCELLED);
            states.add(OrderState.CANCELED_AFTER_REALISED);
            states.add(OrderState.CANCELED_AFTER_DELIVERED);
            states.add(0, null);
            _stateAdapter = Utils.createSimpleObjectAdapter(getActivity(), states, new DefaultContextNameFormatter(R.string.filter_all));
            spState.setAdapter(_stateAdapter);
        }

        /**
         * Pushes the stored filter into the controls. Tree spinners take a list holding the loaded
         * entity, or null to clear the selection. This must run after the load methods, which
         * supply the items and adapters it selects from.
         */
        private void updateControls() {
            OrderCustomFilter filter = _filterProvider.getOrderCustomFilter();
            dpFrom.setSelectedDate(filter.from);
            dpTo.setSelectedDate(filter.to);
            dpDeliveryDateFrom.setSelectedDate(filter.deliveryDateFrom);
            dpDeliveryDateTo.setSelectedDate(filter.deliveryDateTo);
            txtCustomerName.setText(filter.customerName);
            txtCustomerCode.setText(filter.customerCode);
            txtCustomerStreet.setText(filter.customerStreetLike);
            txtCustomerCity.setText(filter.customerCityLike);
            // Networks are reloaded for the stored segment before the stored network is selected,
            // so the selection comes from the narrowed list.
            loadNetworks(filter.customerSegmentId == null ? null : filter.customerSegmentId);
            List<CustomerSegment> segments = null;
            if (filter.customerSegmentId != null) {
                segments = new ArrayList<>();
                segments.add(SfaApp.getInstance().getDao(CustomerSegment.class).load(filter.customerSegmentId));
            }
            spCustomerSegment.setSelected(segments);

            List<CustomerChain> chains = null;
            if (filter.customerChainId != null) {
                chains = new ArrayList<>();
                chains.add(SfaApp.getInstance().getDao(CustomerChain.class).load(filter.customerChainId));
            }
            spCustomerChain.setSelected(chains);

            List<CustomerNetwork> nets = null;
            if (filter.customerNetworkId != null) {
                nets = new ArrayList<>();
                nets.add(SfaApp.getInstance().getDao(CustomerNetwork.class).load(filter.customerNetworkId));
            }
            spCustomerNetwork.setSelected(nets);

            // A null distributor id selects position 0, the "All" entry. Otherwise the entity is
            // loaded and its adapter position is looked up.
            spDistributor.setSelection(filter.distributorId == null ? 0 :
                    _distributorAdapter.getPosition(getDao(CustomerDistributor.class).load(filter.distributorId)));
            spOrderType.setSelection(_orderTypeAdapter.getPosition(getDao((OrderType.class)).load(filter.orderTypeId)));
            // A null state maps to position 0, the null "All" row inserted by loadStates.
            if (filter.orderState != null) {
                spState.setSelection(_stateAdapter.getPosition(filter.orderState));
            }
            else {
                spState.setSelection(0);
            }

            // Stored tag ids are loaded as EntityTag entities and marked as checked in the
            // multi-select spinner.
            CommonListAdapterUtils.updateSelectedItems(spEntityTag, CommonListAdapterUtils.getEntityFromIds(
                    _filterProvider.getOrderCustomFilter().entityTagIds, SfaApp.getInstance().getDao(EntityTag.class)));
        }

        private void loadEntityTags() {
            CommonListAdapterUtils.loadEntityTags(getActivity(), CatalogContainer.EntityTagTypes.PRODUCT, spEntityTag, this);
        }

        /**
         * Unlike the other controls, the tag spinner writes its selection into the filter as soon
         * as its popup reports it; updateFilter later writes the same ids again.
         */
        @Override
        public void onItemsSelected(boolean[] checked, int popupId) {
            if (popupId == spEntityTag.getId()) {
                _filterProvider.getOrderCustomFilter().entityTagIds = CommonListAdapterUtils.getIdsFromEntity(spEntityTag.getSelected(), true);
            }
        }

        @Override
        public void onItemsSelectedByTreeView(Set<UUID> entityIds, int popupId) {
            //NOTE: doposud neni implementovano
        }
    }

    /**
     * Dialog variant: it hosts the form as a child fragment and acts as its provider, forwarding
     * filter requests to its own parent fragment or activity. No result is returned, because edits
     * go into the host's filter object.
     */
    public static class OrderFilterDialog extends DialogFragmentBase implements View.OnClickListener, IOrderCustomFilterProvider {
        private Button btnApply;
        private Button btnCancel;

        public static OrderFilterDialog newInstance() {
            return new OrderFilterDialog();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.order_filter_dialog, container, false);
            findViews(v);
            return v;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            btnApply.setOnClickListener(this);
            btnCancel.setOnClickListener(this);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            // Removes the title bar, and makes the window resize when the soft keyboard opens so
            // the form stays reachable.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            return dialog;
        }

        /**
         * Apply writes the form into the host's filter before dismissing; any other registered
         * button, i.e. Cancel, dismisses without touching the filter.
         */
        @Override
        public void onClick(View view) {
            if (view.getId() == btnApply.getId()) {
                OrderFilterFragment fragment = (OrderFilterFragment) getChildFragmentManager().findFragmentById(
                        R.id.pnlContainer);
                fragment.updateFilter();
            }
            getDialog().dismiss();
        }

        /**
         * Each inflation of the dialog view also replaces pnlContainer with a new form fragment,
         * so the form always starts from the current filter.
         */
        private void findViews(View view) {
            btnApply = (Button) view.findViewById(R.id.btnApply);
            btnCancel = (Button) view.findViewById(R.id.btnCancel);
            OrderFilterFragment fragment = OrderFilterFragment.newInstance();
            getChildFragmentManager().beginTransaction().replace(R.id.pnlContainer, fragment).commit();
        }

        /**
         * The parent fragment or activity must implement IOrderCustomFilterProvider; otherwise the
         * cast throws ClassCastException.
         */
        @Override
        public OrderCustomFilter getOrderCustomFilter() {
            return getParentFragment() == null ? ((IOrderCustomFilterProvider)getActivity()).getOrderCustomFilter() :
                    ((IOrderCustomFilterProvider)getParentFragment()).getOrderCustomFilter();

        }
    }
}
