/*
 * Shows the sales of one customer: a child SaleListFragment fills pnlContainer, and this fragment
 * holds the customer title, a filter button and a cancel-filter button. The customer id comes from
 * the hosting activity when it provides a customer, otherwise from the fragment arguments. The
 * current SaleCustomFilter lives in _filter, is saved across recreation and is exposed through
 * getSaleCustomFilter. It is edited in a dialog fragment on large layouts or in SaleFilterActivity
 * on other layouts, and the result comes back through onSaleCustomFilterChanged or
 * onActivityResult. Every change passes through onFilterChanged, which updates the cancel button
 * and tells the child list the filter changed.
 */
package cz.solmetro.sfa.ui.vanselling.sale;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.filters.SaleCustomFilter;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

import java.util.UUID;

/**
 * A fragment representing a list of Sales for a particular customer.
 *
 * @see SaleListFragment
 */
public class CustomerSaleListFragment extends FragmentBase implements ISaleCustomFilterProvider, ISaleCustomFilterListener, View.OnClickListener {

    /**
     * Bundle key under which the current filter survives recreation; initFilter reads it back.
     */
    private static final String SAVED_STATE_FILTER = "cz.solmetro.sfa.ui.vanselling.sale.CustomerSaleListFragment.Filter";

    @IView private TextView lblTitle;
    @IView private ImageButton btnFilter;
    @IView private ImageButton btnFilterCancel;

    /**
     * Customer whose sales are shown; passed to the child list and used to load the title.
     */
    private UUID _customerId;
    /**
     * Not null after onCreate, because initFilter falls back to a new default filter when nothing
     * was saved.
     */
    private SaleCustomFilter _filter;

    public static CustomerSaleListFragment newInstance() {
        return new CustomerSaleListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The filter is restored before the child list is created, so getSaleCustomFilter already
        // has a value when the list asks for it.
        initFilter(savedInstanceState);
        FragmentActivity activity = getActivity();
        // The host activity's customer takes precedence over an id passed in the arguments.
        if (activity instanceof ICustomerProvider) {
            _customerId = ((ICustomerProvider) activity).getCustomer().getId();
        } else if (getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
            _customerId = (UUID)getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
        }
    }

    @Override
    protected void onConfigureView(View rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onConfigureView(rootView, inflater, container, savedInstanceState);

        btnFilter.setOnClickListener(this);
        btnFilterCancel.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The child is added only on first creation. After recreation the child fragment manager
        // restores the existing list, and replacing it again would throw that restored list away.
        if (savedInstanceState == null) {
            SaleListFragment fragment = SaleListFragment.newInstance(_customerId);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.pnlContainer, fragment)
                    .commit();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The customer is loaded by _customerId each time the view is created, so the title
        // follows the stored record.
        updateControls();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == btnFilter.getId()) {
            showFilter();
        } else if (view.getId() == btnFilterCancel.getId()) {
            // Cancel resets to a new default filter, which also hides the cancel button through
            // updateFilterButton.
            onFilterChanged(new SaleCustomFilter());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked. A cancelled filter activity returns a code other than
        // RESULT_OK and leaves the current filter unchanged.
        if (resultCode == Activity.RESULT_OK) {
            onFilterChanged((SaleCustomFilter)data.getSerializableExtra("cz.solmetro.sfa.ui.vanselling.sale.SaleFilterActivity.ResultFilter"));
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.customer_sale_list_fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(SAVED_STATE_FILTER, _filter);
    }

    @Override
    public SaleCustomFilter getSaleCustomFilter() {
        return _filter;
    }

    @Override
    public void onSaleCustomFilterChanged(SaleCustomFilter filter, boolean uiClosed) {
        log("onSaleCustomFilterChanged");
        // The uiClosed flag is ignored, so every change from the dialog is applied the same way.
        onFilterChanged(filter);
    }

    private void updateControls() {
        Customer customer = getDao(Customer.class).load(_customerId);
        lblTitle.setText(customer.getName());
    }

    private void initFilter(Bundle savedInstanceState) {
        _filter = getFilterFromBundle(savedInstanceState, SAVED_STATE_FILTER);
        if (_filter == null) {
            _filter = new SaleCustomFilter();
        }
    }

    private SaleCustomFilter getFilterFromBundle(Bundle bundle, String key) {
        if (bundle != null) {
            return (SaleCustomFilter) bundle.getSerializable(key);
        }
        return null;
    }

    private void updateFilterButton() {
        // Example: after a non-default filter is applied the button becomes VISIBLE; after cancel
        // resets it to default it is GONE.
        btnFilterCancel.setVisibility(_filter.isDefault() ? View.GONE : View.VISIBLE);
    }

    private void showFilter() {
        // A resource flag chooses between an in-place dialog and a separate filter activity.
        boolean largeDevice = getResources().getBoolean(R.bool.large_layout);
        if (largeDevice) {
            SaleFilterFragment fragment = SaleFilterFragment.newInstance(getSaleCustomFilter(), SaleFilterFragment.MODE_CUSTOMER, SaleFilterFragment.RESPONSE_TYPE_STANDARD, true);
            fragment.show(getChildFragmentManager(), "Filter");
        } else {
            Intent intent = new SaleFilterActivity.IntentBuilder().setContext(getActivity())
                    .setSaleCustomFilter(getSaleCustomFilter())
                    .setMode(SaleFilterFragment.MODE_CUSTOMER).build();
            // The chosen filter returns in onActivityResult.
            startActivityForResult(intent, 0);
        }
    }

    private void onFilterChanged(SaleCustomFilter filter) {
        _filter = filter;
        updateFilterButton();
        getSaleListFragment().onFilterChanged();
    }

    private SaleListFragment getSaleListFragment() {
        FragmentManager fm = getChildFragmentManager();
        // Looks the list up by container id, so this finds the fragment that onActivityCreated
        // placed there or that was restored into it.
        return (SaleListFragment)fm.findFragmentById(R.id.pnlContainer);
    }
}
