/*
 * Shows a filterable order list as a standalone screen, as a section of a master container, or
 * nested in a customer or product screen. The activity only hosts one OrderListFragment. That
 * fragment takes its customer or SKU from its parent fragment, or from its activity when it has no
 * parent. It loads orders by SKU first, then by customer, or all orders when it has neither. Each
 * OrderCustomFilter change refreshes the menu, notifies the host and rebuilds the adapter. The
 * customer and product wrappers add the list as a child fragment and route their title, filter and
 * cancel buttons to it.
 */
package cz.solmetro.sfa.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.printing.ui.PrintingActivity;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.ui.base.controls.adapter.EnhancedListAdapter;
import cz.solmetro.amber.ui.base.controls.adapter.SimpleAdapter;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.utils.PhoneUtils;
import cz.solmetro.amber.utils.TabletUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.CustomerOrderListData;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.Order;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SyncDownloadActivityMaxNumberOfDays;
import cz.solmetro.sfa.printing.order.OrderTemplate;
import cz.solmetro.sfa.printing.vanselling.TemplatePrintingJob;
import cz.solmetro.sfa.ui.DetailActivity;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.ui.IMasterFragment;
import cz.solmetro.sfa.ui.MainActivity;
import cz.solmetro.sfa.ui.MasterActivity;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;
import cz.solmetro.sfa.ui.listeners.IOrderCustomFilterProvider;
import cz.solmetro.sfa.ui.listeners.ISkuProvider;
import cz.solmetro.sfa.ui.settings.SfaPreferencesFragment;

import java.util.List;
import java.util.UUID;

public class OrderListActivity extends FragmentActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_list_activity);

        // On recreation the fragment manager restores the list fragment itself, so adding a new
        // one here would create a second fragment.
        if (savedInstanceState == null) {
            initialize();
        }
    }

    private void initialize() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.replace(R.id.pnlContainer, OrderListFragment.newInstance());

        transaction.commit();
    }

    /**
     * Shows orders and reports the selected order id to its master container, or opens that order
     * itself when not hosted as the loaded section.
     */
    public static class OrderListFragment extends ListFragmentBase implements OrderCustomFilter.OnFilterChangedListener, IOrderCustomFilterProvider, IMasterFragment {

        public final static int MENU_ID = 5;
        protected static final int ACTIVITY_REQUEST_CODE_FILTER = 0;
        OrderCustomFilter _filter;
        private ICustomerProvider _customerProvider;
        private ISkuProvider _skuProvider;
        private OrderDetailFragmentProvider _detailProvider;
        private UUID selectedItemId = null;
        private FrameLayout pnlDetail;

        public OrderListFragment() {
            try {
                // The default filter starts the given number of days before today, taken from the
                // sync download setting. With a setting of 30, the start date is today minus 30
                // days.
                _filter = new OrderCustomFilter(SfaDate.getToday().addDays(-(new SyncDownloadActivityMaxNumberOfDays().value().intValue())));
            } catch (Exception ex) {
                LogMessage.logException(ex);
                // A failed read of the setting is logged and rethrown, so the fragment cannot be
                // created without a starting filter.
                throw new RuntimeException(ex);
            }
        }

        @Override
        public String getTitle() {
            return SfaApp.getContext().getString(R.string.orders);
        }

        public static OrderListFragment newInstance() {
            return new OrderListFragment();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Providers must be resolved before any view code calls getCustomer or getSku;
            // getTarget needs the fragment attached, which it is by onCreate.
            assignListeners();

            _filter.setOnFilterChangedListener(this);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);

            View view = inflater.inflate(R.layout.order_list_fragment, container, false);

            // The left section padding leaves the right edge at zero. In nested or phone use, the
            // table container loses its padding and background so it blends into the host.
            if (isLeftSectionPanel()) {
                int padding = getActivity().getResources().getDimensionPixelSize(R.dimen.PaddingSmall);
                view.setPadding(padding, padding, 0, padding);
            } else {
                View viewById = view.findViewById(R.id.table_container);
                if (viewById != null) {
                    viewById.setPadding(0, 0, 0, 0);
                    viewById.setBackground(null);
                }
            }

            findViews(view);

            if (pnlDetail != null)
                pnlDetail.setVisibility(getCustomer() == null ? View.VISIBLE : View.GONE);

            // The options menu is offered only for the general list, never inside a customer
            // screen.
            setHasOptionsMenu(
                    getCustomer() == null
            );

            // The default customer filter is applied only when both an SKU and a customer are
            // provided.
            if (getSku() != null && getCustomer() != null)
                SetDefaultFilter();

            // With no selection yet, a master container receives null; outside a container nothing
            // opens.
            loadSelectedContent();

            return view;
        }

        private void findViews(View view) {
        }

        /**
         * True only on a tablet when neither a customer nor an SKU restricts the list.
         */
        private boolean isLeftSectionPanel() {
            return getCustomer() == null && getSku() == null && TabletUtils.isTablet(getActivity());
        }

        private void SetDefaultFilter() {
            _filter.setDefaultCustomer(getCustomer().getCode());
            onFilterChanged(_filter);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            getListView().setDrawSelectorOnTop(true);
        }

        @Override
        public void onResume() {
            super.onResume();
            updateControls();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            _filter.setOnFilterChangedListener(null);
        }

        @Override
        public String getMenuId() {
            return Integer.toString(MENU_ID);
        }

        @Override
        public DetailFragmentProvider getDetailProvider() {
            // Creates a new provider on each call and keeps the latest one in _detailProvider.
            return _detailProvider = new OrderDetailFragmentProvider(this);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            // Inflates the menu only when hosted directly by MainActivity, not when nested in a
            // parent fragment.
            if (getActivity() instanceof MainActivity && getParentFragment() == null) { // do not show menu when is in PagerTab section and embedded into container
                inflater.inflate(R.menu.order_list_menu, menu);
            }
        }

        @Override
        public void onPrepareOptionsMenu(Menu menu) {
            MenuItem item = menu.findItem(R.id.menu_item_clear_filter);
            if (item != null)
                item.setVisible(!_filter.isEmpty());

            if (menu.findItem(R.id.menu_item_print) != null)
                menu.findItem(R.id.menu_item_print).setVisible(selectedItemId == null ? false : true);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // The overview and filter items are handled here only on phones; on other devices they
            // fall through to the base class.
            if (PhoneUtils.isPhone(getActivity()) && item.getItemId() == R.id.menu_item_show_overview) {
                showOverviewFragment();
                return true;
            }

            if (PhoneUtils.isPhone(getActivity()) && item.getItemId() == R.id.action_bar_filter) {
                onFilterRequired();
                return true;
            }

            if (item.getItemId() == R.id.menu_item_clear_filter) {
                _filter.reset();
                return true;
            }

            if (item.getItemId() == 1000) {
                Bundle bundle = new Bundle();
                // The id extra tells MasterActivity which section to load, here the preferences
                // section.
                bundle.putString("id", Integer.toString(SfaPreferencesFragment.MENU_ID));

                Intent intent = new Intent(getActivity(), MasterActivity.class);
                intent.putExtras(bundle);

                startActivity(intent);

                return true;
            }

            if (item.getItemId() == R.id.menu_item_print) {
                // Prints the currently selected order through the printing activity.
                OrderTemplate template = new OrderTemplate(selectedItemId);
                TemplatePrintingJob job = new TemplatePrintingJob.Builder(template).setActivityTitle(getString(R.string.order)).build();

                Intent intent = new PrintingActivity.IntentBuilder().setContext(getActivity()).setPrintingJob(job).build();
                startActivity(intent);
                return true;
            }

            return super.onOptionsItemSelected(item);
        }

        private void showOverviewFragment() {
            Fragment fragment = getDetailProvider().getOverview().getFragment();

            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // Replaces the container of this fragment's own manager and records the step on the
            // back stack, so Back returns to the order list.
            transaction.replace(R.id.pnlContainer, fragment);

            transaction.addToBackStack("orders_overview");

            transaction.commit();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            super.onActivityResult(requestCode, resultCode, intent);

            switch (requestCode) {
                case ACTIVITY_REQUEST_CODE_FILTER:
                    if (resultCode != Activity.RESULT_OK) {
                        return;
                    }

                    // The extra key must match the one written in onFilterRequired.
                    OrderCustomFilter filter = intent.getParcelableExtra("cz.solmetro.sfa.ui.order.OrderFilterActivity.Filter");
                    // An empty tag list is normalized to null before the values are copied.
                    if (filter.entityTagIds != null && filter.entityTagIds.size() == 0)
                        filter.entityTagIds = null;

                    // Copies the values into the existing filter instead of replacing it, so the
                    // registered change listener stays attached.
                    _filter.updateProperties(filter);
                    break;
            }
        }

        @Override
        public void onListItemClick(ListView l, View v, int position) {
            super.onListItemClick(l, v, position);

            // save selected item
            selectedItemId = ((CustomerOrderListData) getListAdapter().getItem(position)).getOrder().getId();

            // Reports or opens the order at the clicked position.
            loadSelectedContent();
        }

        @Override
        public OrderCustomFilter getOrderCustomFilter() {
            return _filter;
        }

        @Override
        public void onFilterChanged(OrderCustomFilter filter) {
            // Rebuilds the menu so the clear filter item follows the new filter state.
            getActivity().invalidateOptionsMenu();
            // Forwards the change to the host, for example so a customer or product wrapper can
            // show or hide its cancel button.
            if (getTarget() instanceof OrderCustomFilter.OnFilterChangedListener)
                ((OrderCustomFilter.OnFilterChangedListener) getTarget()).onFilterChanged(filter);

            updateList();
        }

        public void onFilterRequired() {
            // Large layouts edit the filter in a dialog. Other layouts start OrderFilterActivity
            // with the current filter and receive the result in onActivityResult under
            // ACTIVITY_REQUEST_CODE_FILTER.
            if (getResources().getBoolean(R.bool.large_layout)) {
                OrderFilterActivity.OrderFilterDialog.newInstance().show(getFragmentManager(), "filter");
            } else {
                Intent intent = new Intent(getActivity(), OrderFilterActivity.class);
                intent.putExtra("cz.solmetro.sfa.ui.order.OrderFilterActivity.Filter", _filter);
                startActivityForResult(intent, ACTIVITY_REQUEST_CODE_FILTER);
            }
        }

        private void loadSelectedContent() {
            // Only a container whose loaded section is this fragment gets the selection, including
            // null.
            if (getActivity() instanceof IMasterContainer && ((IMasterContainer) getActivity()).getLoadedSection() == this) {
                ((IMasterContainer) getActivity()).onItemSelected(selectedItemId);
            } else
                // otherwise open the selected order in a dialog or a separate detail activity
                if (null != selectedItemId) {

                    // Large layouts show the order in a dialog. Smaller ones start DetailActivity
                    // with the order id and the provider class that builds the detail.
                    if (getResources().getBoolean(R.bool.large_layout)) {
                        OrderDetailDialog dialog = OrderDetailDialog.newInstance(this, SfaApp.getInstance().getDao(Order.class).load(selectedItemId).getId());
                        dialog.show(getFragmentManager(), "detail");
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("id", selectedItemId);
                        bundle.putSerializable("detail", OrderDetailFragmentProvider.class);

                        Intent intent = new Intent(getActivity(), DetailActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
        }

        @Override
        public void refreshItem(UUID id) {

        }

        @Override
        public void onFragmentSelected() {
        }

        // internals
        private void assignListeners() {
            // Both providers are cleared first, so a host lacking either interface yields null for
            // that side.
            _customerProvider = null;
            _skuProvider = null;

            // The host may supply a customer, an SKU, both or neither; when it supplies neither,
            // the list shows unrestricted orders.
            Object target = getTarget();
            if (target instanceof ICustomerProvider) {
                _customerProvider = (ICustomerProvider) target;
            }

            if (target instanceof ISkuProvider) {
                _skuProvider = (ISkuProvider) target;
            }
        }

        private void updateControls() {
            updateList();
        }

        private void updateList() {
            Customer customer = getCustomer();
            Sku sku = getSku();

            // A provided SKU takes priority, so a customer is then ignored for loading.
            List<CustomerOrderListData> data = sku != null
                    ? GetDataBySku(sku, _filter)
                    : GetDataByFilter(customer, _filter);

            // A new adapter is built on each refresh. Rows use the all-orders layout when there is
            // no customer, and their background comes from OrderListItemBackground.
            EnhancedListAdapter adapter = new SimpleAdapter<>(
                    new StandardListItemControl<>(
                            new OrderListItemControl(getContext(), customer == null),
                            new OrderListItemBackground()
                    ));
            adapter.setItems(data);

            setListAdapter(adapter);
        }

        public static List<CustomerOrderListData> GetDataByFilter(Customer customer, OrderCustomFilter filter) {
            // A null customer passes a null id, asking for orders regardless of customer.
            return CustomerOrderListData.getByFilter(customer == null ? null : customer.getId(), filter);
        }

        public static List<CustomerOrderListData> GetDataBySku(Sku sku, OrderCustomFilter filter) {
            return CustomerOrderListData.getBySku(sku == null ? null : sku.getId(), filter);
        }

        private Customer getCustomer() {
            if (_customerProvider == null)
                return null;

            return _customerProvider.getCustomer();
        }

        private Sku getSku() {
            if (_skuProvider == null)
                return null;

            return _skuProvider.getSku();
        }

        private Object getTarget() {
            // when section is loaded into MasterContainer, use activity as data provider
            if (getParentFragment() == null)
                return getActivity();

            return getParentFragment();
        }

        @Override
        public Object getFilter() {
            return _filter;
        }

        @Override
        public void filter(Object filter) {
            // This fragment registers itself on the swapped-in filter so that its changes reach
            // this list.
            _filter = (OrderCustomFilter) filter;
            // Without this registration, edits to the new filter would not reload this list.
            _filter.setOnFilterChangedListener(this);

            updateList();
        }

        @Override
        public void resetFilter() {
            if (_filter != null)
                _filter.reset();
        }

        @Override
        public boolean isFilterActive() {
            return _filter != null && !_filter.isEmpty();
        }

        @Override
        public void onTenantChanged() {
            // Clears the filter, reloads and unchecks the list. It then tells the container that
            // nothing is selected, which requires the host activity to implement IMasterContainer.
            resetFilter();
            updateList();
            getListView().setItemChecked(ListView.INVALID_POSITION, true);
            ((IMasterContainer) getActivity()).onItemSelected(null);
        }
    }

    /**
     * Wraps an OrderListFragment for one customer, which it exposes to the child as its
     * ICustomerProvider.
     */
    public static class CustomerOrderListFragment extends FragmentBase implements ICustomerProvider, OrderCustomFilter.OnFilterChangedListener, IOrderCustomFilterProvider {

        private UUID _customerId;

        private TextView lblTitle;
        private ImageButton btnFilter;
        private ImageButton btnFilterCancel;

        public static CustomerOrderListFragment newInstance() {
            return new CustomerOrderListFragment();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            FragmentActivity activity = getActivity();
            if (activity instanceof ICustomerProvider) {
                // The customer comes from a providing activity, or else from the detail item id
                // argument; with neither, _customerId stays null.
                _customerId = ((ICustomerProvider) activity).getCustomer().getId();
            } else if (getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
                _customerId = (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            // Passes results on to the child list, which holds the filter handling for
            // ACTIVITY_REQUEST_CODE_FILTER.
            Fragment listFragment = getChildFragmentManager().findFragmentById(R.id.pnlContainer);
            if (listFragment != null) {
                listFragment.onActivityResult(requestCode, resultCode, data);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.customer_order_list_fragment, container, false);

            findViews(view);

            btnFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The child is looked up by container id; findViews added it during view
                    // creation.
                    OrderListFragment fragment = (OrderListFragment) getChildFragmentManager().findFragmentById(R.id.pnlContainer);
                    fragment.onFilterRequired();
                }
            });

            btnFilterCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrderListFragment fragment = (OrderListFragment) getChildFragmentManager().findFragmentById(R.id.pnlContainer);
                    OrderCustomFilter filter = fragment.getOrderCustomFilter();
                    // After restoring the default, the child is notified directly. It reloads and
                    // then calls back this fragment's onFilterChanged, which hides the cancel
                    // button.
                    filter.setDefault();
                    fragment.onFilterChanged(filter);
                }
            });

            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            updateControls();
        }

        @Override
        public Customer getCustomer() {
            // Loads the customer from the DAO on each call instead of caching it.
            return getDao(Customer.class).load(_customerId);
        }

        private void findViews(View view) {
            lblTitle = (TextView) view.findViewById(R.id.lblTitle);
            btnFilter = (ImageButton) view.findViewById(R.id.btnFilter);
            btnFilterCancel = (ImageButton) view.findViewById(R.id.btnFilterCancel);

            // As a child of this fragment, the list uses this fragment as its target. It therefore
            // reads the customer from here and reports filter changes here.
            OrderListFragment fragment = OrderListFragment.newInstance();
            getChildFragmentManager().beginTransaction().replace(R.id.pnlContainer, fragment).commit();
        }

        private void updateControls() {
            if (lblTitle != null) lblTitle.setText(getCustomer().getName());
        }

        @Override
        public void onFilterChanged(OrderCustomFilter filter) {
            updateFilterImage(filter);
        }

        private void updateFilterImage(OrderCustomFilter filter) {
            // The cancel button is visible only while the filter differs from its default state.
            btnFilterCancel.setVisibility(filter.isDefaulftState() ? View.GONE : View.VISIBLE);
        }

        @Override
        public OrderCustomFilter getOrderCustomFilter() {
            OrderListFragment fragment = (OrderListFragment) getChildFragmentManager().findFragmentById(R.id.pnlContainer);
            return fragment.getOrderCustomFilter();
        }
    }

    /**
     * Same as the customer wrapper, but exposes an SKU, so the child loads its orders through
     * GetDataBySku.
     */
    public static class ProductsOrderListFragment extends FragmentBase implements ISkuProvider, OrderCustomFilter.OnFilterChangedListener, IOrderCustomFilterProvider {

        private UUID _skuId;

        private TextView lblTitle;
        private ImageButton btnFilter;
        private ImageButton btnFilterCancel;

        public static ProductsOrderListFragment newInstance() {
            return new ProductsOrderListFragment();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            FragmentActivity activity = getActivity();
            if (activity instanceof ISkuProvider) {
                // The SKU comes from a providing activity, or else from the detail item id
                // argument.
                _skuId = ((ISkuProvider) activity).getSku().getId();
            } else if (getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
                _skuId = (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.products_orders_fragment, container, false);

            findViews(view);

            btnFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrderListFragment fragment = (OrderListFragment) getChildFragmentManager().findFragmentById(R.id.pnlContainer);
                    fragment.onFilterRequired();
                }
            });

            btnFilterCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrderListFragment fragment = (OrderListFragment) getChildFragmentManager().findFragmentById(R.id.pnlContainer);
                    OrderCustomFilter filter = fragment.getOrderCustomFilter();
                    filter.setDefault();
                    fragment.onFilterChanged(filter);
                }
            });

            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            updateControls();
        }

        @Override
        public Sku getSku() {
            return getDao(Sku.class).load(_skuId);
        }

        private void findViews(View view) {
            lblTitle = (TextView) view.findViewById(R.id.lblTitle);
            btnFilter = (ImageButton) view.findViewById(R.id.btnFilter);
            btnFilterCancel = (ImageButton) view.findViewById(R.id.btnFilterCancel);

            // The child's target is this fragment, which provides no customer, so its rows use the
            // all-orders layout.
            OrderListFragment fragment = OrderListFragment.newInstance();
            getChildFragmentManager().beginTransaction().replace(R.id.pnlContainer, fragment).commit();
        }

        private void updateControls() {
            if (lblTitle != null) lblTitle.setText(getSku().getName());
        }

        @Override
        public void onFilterChanged(OrderCustomFilter filter) {
            updateFilterImage(filter);
        }

        private void updateFilterImage(OrderCustomFilter filter) {
            btnFilterCancel.setVisibility(filter.isDefaulftState() ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            Fragment listFragment = getChildFragmentManager().findFragmentById(R.id.pnlContainer);
            if (listFragment != null) {
                listFragment.onActivityResult(requestCode, resultCode, data);
            }
        }

        @Override
        public OrderCustomFilter getOrderCustomFilter() {
            OrderListFragment fragment = (OrderListFragment) getChildFragmentManager().findFragmentById(R.id.pnlContainer);
            return fragment.getOrderCustomFilter();
        }
    }
}
